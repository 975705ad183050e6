/*
 * Makes at most one automatic pick of a lone profile, reading and writing Compose state holders
 * shared with the caller. run does nothing when there is no single profile or when any blocking
 * flag or flow state is set.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.model.Profile

// Picks the only profile automatically once, unless another flow is in progress.
class AutoSelectProfile(
    private val singleProfile: Profile?,
    private val suppressAutoSelect: Boolean,
    private val onSelectProfile: (String) -> Unit,
    private val autoSelectTriggered: MutableState<Boolean>,
    private val newProfileForAvatarSetup: MutableState<Profile?>,
    private val showWizard: MutableState<Boolean>,
    private val pendingWizard: MutableState<Boolean>,
    private val importLoading: MutableState<Boolean>,
    private val profilePendingPin: MutableState<Profile?>,
) {
    fun run() {
        // With no single profile there is nothing to pick.
        val single = singleProfile ?: return
        val blocked =
            autoSelectTriggered.value ||
                suppressAutoSelect ||
                newProfileForAvatarSetup.value != null ||
                showWizard.value ||
                pendingWizard.value ||
                importLoading.value
        if (!blocked) {
            // Set before acting, so every later run call is caught by the blocked check, whether
            // the profile was selected or parked for a PIN.
            autoSelectTriggered.value = true
            if (!single.hasPinSet) {
                onSelectProfile(single.id)
            } else {
                // A PIN profile is never selected here; it goes into profilePendingPin, and
                // selection waits on whatever handles that state.
                profilePendingPin.value = single
            }
        }
    }
}
