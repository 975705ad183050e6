/*
 * Captures every argument of one GlassSurface call and, when invoked with a composer, calls
 * HubRowKt.GlassSurface_x_PqTlM again with those same values plus that composer. This lets the
 * surface be re-run later without its caller. The fields are read-only, so each invocation passes
 * the same arguments apart from the composer.
 */
package app.selvivia.androidtv.ui.components

import android.graphics.Bitmap

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

// Restart block for GlassSurface: re-invokes it with the captured arguments
// on the given composer.
class GlassSurfaceContent(
    private val tier: GlassTier,
    private val modifier: Modifier,
    private val shape: Shape,
    private val enabled: Boolean,
    private val bitmap: Bitmap?,
    private val alpha: () -> Float,
    private val offsetX: () -> Float,
    private val offsetY: () -> Float,
    private val frostedColor: Long,
    private val tintColor: Long,
    private val content: ComposableLambdaImpl,
    private val changed: Int,
    private val changed2: Int,
    private val defaultFlags: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, force: Int) {
        // The first flag word is passed with its lowest bit set and the second unchanged, both
        // through Stack.updateChangedFlags, while defaultFlags goes through as captured.
        HubRowKt.GlassSurface_x_PqTlM(
            tier,
            modifier,
            shape,
            enabled,
            bitmap,
            alpha,
            offsetX,
            offsetY,
            frostedColor,
            tintColor,
            content,
            composer,
            Stack.updateChangedFlags(changed or 0b1),
            Stack.updateChangedFlags(changed2),
            defaultFlags,
        )
    }
}
