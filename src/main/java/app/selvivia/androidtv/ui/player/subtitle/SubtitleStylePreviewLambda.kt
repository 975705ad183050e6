/*
 * Holds the settings for a subtitle style preview and, each time it is invoked with a composer,
 * passes them unchanged to DecodeUtils.SubtitleStylePreview together with that composer. As a
 * Function2 of composer and flags, it can be handed on wherever a composable body of that shape is
 * expected.
 */
package app.selvivia.androidtv.ui.player.subtitle

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import coil.decode.DecodeUtils

internal class SubtitleStylePreviewLambda(
    private val previewText: String,
    private val textColor: String,
    private val edgeType: String,
    private val bold: Boolean,
    private val textSizePercent: Int,
    private val bottomPaddingPercent: Int,
    private val alphaPercent: Int,
    private val inverse: Boolean,
    private val modifier: Modifier,
    @Suppress("UNUSED_PARAMETER") changedFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, changed: Int) {
        // The flags passed on come from Stack.updateChangedFlags(1), not from the changed argument
        // this lambda receives.
        val updateChangedFlags = Stack.updateChangedFlags(1)
        DecodeUtils.SubtitleStylePreview(
            previewText,
            textColor,
            edgeType,
            bold,
            textSizePercent,
            bottomPaddingPercent,
            alphaPercent,
            inverse,
            modifier,
            composer,
            updateChangedFlags,
        )
    }
}
