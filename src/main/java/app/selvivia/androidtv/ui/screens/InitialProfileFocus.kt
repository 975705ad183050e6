/*
 * Sends initial focus to the add button when there are no profiles, otherwise to the target
 * profile, except when a single profile is about to be auto-selected.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.model.Profile

// Moves the initial focus unless a single profile is about to be auto-selected.
class InitialProfileFocus(
    private val profiles: List<Profile>,
    private val addButtonFocusRequester: FocusRequester,
    private val singleProfile: Profile?,
    private val suppressAutoSelect: Boolean,
    private val targetProfileFocusRequester: FocusRequester,
) {
    fun run() {
        when {
            profiles.isEmpty() -> addButtonFocusRequester.requestFocus()
            // No focus is requested in this case.
            singleProfile != null && !suppressAutoSelect -> Unit
            else -> targetProfileFocusRequester.requestFocus()
        }
    }
}
