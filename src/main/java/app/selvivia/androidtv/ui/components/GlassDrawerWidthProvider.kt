package app.selvivia.androidtv.ui.components

import android.view.View
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

// View width minus the inset, plus the animated offset in pixels.
class GlassDrawerWidthProvider(
    private val view: View,
    private val insetPx: Float,
    private val density: Density,
    private val offset: State<Dp>,
) : () -> Float {
    /**
     * Read on each call, so it follows layout and the animated offset. Example: width 1920, inset
     * 80, offset −40 dp at density 2 gives 1840 − 80 = 1760. Before layout the width is 0, so the
     * result can be negative.
     */
    override fun invoke(): Float {
        val remaining = view.width - insetPx
        return with(density) { offset.value.toPx() } + remaining
    }
}
