/*
 * Runs on each focus change. When this element gains focus while the shared dLeft flag is true, it
 * picks one of three requesters from the two booleans and moves focus there.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState

// Redirects focus to the matching requester once the trap flag is set.
internal class DetailsScreenLambda1(
    private val isPrimary: Boolean,
    private val isSecondary: Boolean,
    private val defaultRequester: FocusRequester,
    private val extraRequester: FocusRequester,
    private val right: Boolean,
    private val leftRequester: FocusRequester,
    private val dLeft: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        if (state.isFocused && dLeft.value) {
            // Examples: isPrimary false with isSecondary true gives defaultRequester, and both
            // false gives extraRequester. isPrimary true gives leftRequester when isSecondary is
            // false or right is true, else defaultRequester.
            val req = when {
                !isPrimary && isSecondary -> defaultRequester
                !isPrimary -> extraRequester
                !isSecondary || right -> leftRequester
                else -> defaultRequester
            }
            // Any exception from requestFocus is swallowed, and focus stays where it is.
            try {
                req.requestFocus()
            } catch (e: Exception) {
            }
        }
    }
}
