/*
 * Adapts one optional thunk to the one-argument hooks of focus, graphics layers and key actions,
 * with classId choosing how the argument is read and whether the thunk runs. Focus variants run it
 * only while the FocusState is focused, Boolean variants only on true, and layer variants turn its
 * numeric result into a translation or an alpha.
 */
package app.selvivia.androidtv.ui

import androidx.compose.ui.focus.FocusEnterExitScope
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * Callbacks that run a single captured function from focus, graphics-layer and keyboard-action hooks.
 */
class FocusThunkLambda(
    val thunk: (() -> Any?)?,
    val classId: Int,
) : Function1<Any?, Any?> {
    /**
     * Variants using !! throw NullPointerException when thunk is null, while 3, 16 and the default
     * branch use ?. and then do nothing.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(s: Any?): Any? = when (classId) {
        0 -> { this.thunk!!.invoke(); Unit }
        1 -> this.thunk!!.invoke() as Offset
        2 -> { if ((s as androidx.compose.ui.focus.FocusState).isFocused) this.thunk!!.invoke(); Unit }
        3 -> { if ((s as androidx.compose.ui.focus.FocusState).isFocused) this.thunk?.invoke(); Unit }
        4 -> { if ((s as androidx.compose.ui.focus.FocusState).isFocused) this.thunk!!.invoke(); Unit }
        5 -> {
            val scope = s as GraphicsLayerScope
            // Slides the layer left by the part of its width that is not yet revealed.
            val fraction = -(1.0f - (this.thunk!!.invoke() as Number).toFloat().coerceIn(0.0f, 1.0f))
            // For a thunk returning 0.25 the fraction is -0.75, so a 400 px wide layer sits at
            // -300 px; results outside 0..1 are clamped first.
            scope.translationX = scope.size.width * fraction
            Unit
        }
        // Installs an onEnter handler built from variant 8 with the same thunk, so focus entry is
        // cancelled whenever the thunk returns true.
        6 -> { (s as FocusProperties).onEnter = FocusThunkLambda(thunk, 8) as FocusEnterExitScope.() -> Unit; Unit }
        7 -> { (s as GraphicsLayerScope).alpha = (this.thunk!!.invoke() as Number).toFloat(); Unit }
        // The thunk must return a Boolean here, otherwise the cast throws.
        8 -> { val scope = s as FocusEnterExitScope; if (this.thunk!!.invoke() as Boolean) scope.cancelFocusChange(); Unit }
        9 -> { this.thunk!!.invoke(); Unit }
        10 -> { this.thunk!!.invoke(); Unit }
        11 -> { this.thunk!!.invoke(); Unit }
        12 -> { if (s as Boolean) this.thunk!!.invoke(); Unit }
        13 -> { this.thunk!!.invoke(); Unit }
        14 -> { if ((s as androidx.compose.ui.focus.FocusState).isFocused) this.thunk!!.invoke(); Unit }
        15 -> { if (s as Boolean) this.thunk!!.invoke(); Unit }
        16 -> { if ((s as androidx.compose.ui.focus.FocusState).isFocused) this.thunk?.invoke(); Unit }
        else -> { if ((s as androidx.compose.ui.focus.FocusState).isFocused) this.thunk?.invoke(); Unit }
    }
}
