/*
 * Focus-change callback for a poster row. It copies whether the row or one of its children holds
 * focus into a shared MutableState. When focus leaves, it notifies both the horizontal glide
 * controller and the select-press controller.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusStateImpl
import app.selvivia.androidtv.ui.focus.HorizontalGlideController
import app.selvivia.androidtv.ui.focus.SelectPressController

class PosterRowFocusLostLambda(
    private val glide: HorizontalGlideController,
    private val selectPress: SelectPressController,
    private val hasParentFocus: MutableState<Boolean>,
    private val kind: Int,
) : Function1<FocusStateImpl, Unit> {
    override fun invoke(focusState: FocusStateImpl) {
        val hasFocus = focusState.hasFocus
        hasParentFocus.value = hasFocus
        // The state is written first on every call, so anything reading it already sees false
        // before either onFocusLost handler runs.
        if (!focusState.hasFocus) {
            glide.onFocusLost()
            selectPress.onFocusLost()
        }
    }
}
