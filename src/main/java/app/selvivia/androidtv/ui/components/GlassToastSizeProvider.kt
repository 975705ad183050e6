package app.selvivia.androidtv.ui.components

import android.view.View

import androidx.compose.ui.geometry.Size

// Reports a view's size in pixels: [kind] 0, 2 and 3 measure the root view,
// any other value measures [view] itself.
class GlassToastSizeProvider(private val view: View, private val kind: Int) : () -> Size {
    override fun invoke(): Size {
        // Views report 0 × 0 until they are laid out.
        val source = when (kind) {
            1 -> view
            0, 2, 3 -> view.rootView
            else -> view
        }
        return Size(source.width.toFloat(), source.height.toFloat())
    }
}
