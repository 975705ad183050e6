/*
 * A focus-change callback that calls onFocusLost on the controller whenever the observed focus
 * state no longer has focus.
 */
package app.selvivia.androidtv.ui.focus

import androidx.compose.ui.focus.FocusState

class HorizontalGlideFocusLambda(val controller: HorizontalGlideController) : Function1<FocusState, Unit> {
    override fun invoke(it: FocusState) {
        if (!it.hasFocus) {
            controller.onFocusLost()
        }
    }
}
