/*
 * Copies a composable's focus changes into a MutableState flag, so anything reading that flag
 * follows whether the element currently holds focus.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class SettingsActionRowFocusCallback(
    private val isFocusedDelegate: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        isFocusedDelegate.value = focusState.isFocused
    }
}
