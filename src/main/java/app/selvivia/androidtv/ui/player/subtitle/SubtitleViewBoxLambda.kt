/*
 * Hosts a media3 SubtitleView through AndroidView inside a BoxWithConstraints scope. It pads the
 * view by a pixel bottom inset, converted to dp, and derives a scale ratio from that inset and the
 * box height. The factory lambda is remembered once. The update lambda (SubtitleViewUpdateLambda)
 * is rebuilt only when a style value, the scale or the cue group instance changes. The two
 * rememberedValue reads run in a fixed order, so the first slot always holds the factory and the
 * second the update lambda.
 */
package app.selvivia.androidtv.ui.player.subtitle

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.text.CueGroup
import androidx.media3.ui.SubtitleView

internal class SubtitleViewBoxLambda(
    private val bottomInset: Int,
    private val textColor: String,
    private val edgeType: String,
    private val bold: Boolean,
    private val inverse: Boolean,
    private val textSizePercent: Int,
    private val bottomPaddingPercent: Int,
    private val alphaPercent: Int,
    private val cues: CueGroup,
) : Function3<BoxWithConstraintsScope, GapComposer, Int, Unit> {
    @OptIn(InternalComposeApi::class)
    override fun invoke(
        scope: BoxWithConstraintsScope,
        composer: GapComposer,
        changed: Int,
    ) {
        var changed = changed
        // Bits 1–2 (mask 6) describe the scope argument. When the caller left them unset, the
        // composer is asked and 4 (changed) or 2 (same) is recorded.
        if ((changed and 6) == 0) {
            changed =
                changed or (if (composer.changed(scope)) 4 else 2)
        }
        // The body runs when the force bit 1 is set or the masked flags differ from 18; otherwise
        // the previous output is kept via skipToGroupEnd.
        if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
            val boxH = scope.constraints.maxHeight
            // The ratio is computed only for 1 ≤ s < boxH, so a zero inset or one filling the box
            // gives 1f and never divides by zero or a negative height. Example: boxH 1080 and s
            // 120 give 1080 / 960 = 1.125.
            val s = bottomInset
            // The bottom padding shrinks the view; scale text and bitmaps back up by that ratio.
            val inset = if (1 <= s && s < boxH) boxH.toFloat() / (boxH - s)
            else 1f
            val localDensity = composer.consume(LocalDensity)
            // The inset arrives in pixels and is converted with the current density, so the
            // padding removes exactly s pixels.
            val bottomInsetDp = with(localDensity) { s.toDp() }
            val modifier =
                Modifier
                    .fillMaxSize()
                    .padding(bottom = bottomInsetDp)
            // The factory is created on the first composition only and read back from the same
            // slot afterwards.
            var factory: Any? = composer.rememberedValue()
            if (factory == Composer.Empty) {
                factory = { factoryContext: Context -> SubtitleView(factoryContext) }
                composer.updateRememberedValue(factory)
            }
            // Plain `or` rather than `||` makes every changed call run on each pass, keeping the
            // composer's slot reads in step. The cues are compared by instance, so a new CueGroup
            // with equal content still counts as a change.
            val invalid = composer.changed(textColor) or
                    composer.changed(edgeType) or
                    composer.changed(bold) or
                    composer.changed(inverse) or
                    composer.changed(textSizePercent) or
                    composer.changed(inset) or
                    composer.changed(bottomPaddingPercent) or
                    composer.changed(alphaPercent) or
                    composer.changedInstance(cues)
            var update: Any? = composer.rememberedValue()
            // A fresh update lambda carries the new settings to AndroidView. Otherwise the
            // remembered one is reused.
            if (invalid || update == Composer.Empty) {
                update = SubtitleViewUpdateLambda(
                    textColor,
                    edgeType,
                    bold,
                    inverse,
                    textSizePercent,
                    inset,
                    bottomPaddingPercent,
                    alphaPercent,
                    cues
                )
                composer.updateRememberedValue(update)
            }
            @Suppress("UNCHECKED_CAST")
            AndroidView(
                factory as (Context) -> SubtitleView,
                modifier,
                update as (SubtitleView) -> Unit,
                composer,
                6
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
