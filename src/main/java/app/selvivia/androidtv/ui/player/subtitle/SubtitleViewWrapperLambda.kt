/*
 * Captures the arguments for a subtitle view and, when invoked with a composer, passes them all to
 * DecodeUtils.SubtitleViewWrapper with that composer.
 */
package app.selvivia.androidtv.ui.player.subtitle

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.media3.common.text.CueGroup
import coil.decode.DecodeUtils

internal class SubtitleViewWrapperLambda(
    private val cues: CueGroup,
    private val textColor: String,
    private val edgeType: String,
    private val bold: Boolean,
    private val textSizePercent: Int,
    private val bottomPaddingPercent: Int,
    private val alphaPercent: Int,
    private val inverse: Boolean,
    private val bottomInset: Int,
    private val modifier: Modifier,
    private val changedFlags: Int,
    private val extraChangedFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, changed: Int) {
        // The stored changedFlags with bit 1 set go through Stack.updateChangedFlags.
        // extraChangedFlags is passed on as it is, and the incoming changed argument is not used.
        val updateChangedFlags = Stack.updateChangedFlags(this.changedFlags or 1)
        DecodeUtils.SubtitleViewWrapper(
            cues,
            textColor,
            edgeType,
            bold,
            textSizePercent,
            bottomPaddingPercent,
            alphaPercent,
            inverse,
            bottomInset,
            modifier,
            composer,
            updateChangedFlags,
            extraChangedFlags,
        )
    }
}
