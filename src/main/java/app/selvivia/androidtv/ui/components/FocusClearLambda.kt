/*
 * Clears focus with force, then closes the flag held in open and raises the flag held in other, so
 * one panel takes over from another with no focused element left on the old one.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.focus.FocusOwnerImpl

class FocusClearLambda(
    private val focusOwner: FocusOwner,
    private val open: MutableState<Boolean>,
    private val other: MutableState<Boolean>,
    private val classId: Int,
) : () -> Unit {
    override operator fun invoke() {
        when (classId) {
            0, 1, 2, 3 -> {
                (focusOwner as FocusOwnerImpl).clearFocus(force = true)
                // Closing happens before opening, so both flags are briefly false, and never both
                // true.
                open.value = false
                other.value = true
            }
            else -> {
                (focusOwner as FocusOwnerImpl).clearFocus(force = true)
                open.value = false
                other.value = true
            }
        }
    }
}
