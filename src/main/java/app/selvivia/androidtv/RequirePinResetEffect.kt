package app.selvivia.androidtv

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.AppUiState

/**
 * Keeps the "require PIN on resume" gate coherent with the active profile.
 * If there is no active profile any more, or it no longer has a PIN, the
 * gate is reset so the user isn't locked out.
 */
internal fun resetPinRequirement(
    requiresPinOnResume: MutableState<Boolean>,
    uiState: AppUiState,
    resumePinProfileKey: MutableState<String?>,
    resumePinProfileName: MutableState<String?>,
) {
    // This only ever lowers the gate and never arms it; resumePinError and resumePinLoading are
    // left untouched.
    if (requiresPinOnResume.value) {
        val activeProfile = uiState.activeProfile
        // A missing active profile counts as having no PIN, so the overlay cannot stay up with
        // nothing to check against.
        if (activeProfile == null || !activeProfile.hasPinSet) {
            requiresPinOnResume.value = false
            resumePinProfileKey.value = null
            resumePinProfileName.value = null
        }
    }
}
