package app.selvivia.androidtv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.selvivia.androidtv.domain.model.Profile

/**
 * Lifecycle observer for the profile gate. On ON_STOP (outside the splash and
 * the profile picker) it either drops to the profile picker when Who's Watching
 * is on, or arms the resume PIN for a PIN-protected active profile. On ON_START
 * after the user returns from the settings drawer while the picker is shown, it
 * closes the picker and arms the resume PIN if the active profile has one.
 */
internal class ProfileStateObserver(
    private val currentShowSplash: State<Boolean>,
    private val currentShowProfilePicker: State<Boolean>,
    private val currentShowWhosWatching: State<Boolean>,
    private val showProfilePicker: MutableState<Boolean>,
    private val requiresPinOnResume: MutableState<Boolean>,
    private val resumePinProfileKey: MutableState<String?>,
    private val resumePinProfileName: MutableState<String?>,
    private val resumePinError: MutableState<String?>,
    private val resumePinLoading: MutableState<Boolean>,
    private val currentActiveProfile: State<Profile?>,
    private val returnedFromDrawer: MutableState<Boolean>,
) : LifecycleEventObserver {
    /**
     * The current* holders are read at event time, so they must be updated State holders to see
     * the latest values without re-registering the observer.
     */
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        // Splash and picker already stand between the user and the content, so backgrounding there
        // changes nothing.
        if (event == Lifecycle.Event.ON_STOP &&
            !currentShowSplash.value &&
            !currentShowProfilePicker.value
        ) {
            // Who's Watching takes priority over the PIN: the resume-PIN state is cleared because
            // picking a profile replaces it.
            if (currentShowWhosWatching.value) {
                // Show the profile picker directly
                showProfilePicker.value = true
                requiresPinOnResume.value = false
                resumePinProfileKey.value = null
                resumePinProfileName.value = null
                resumePinError.value = null
                resumePinLoading.value = false
            } else {
                // Require PIN only when Who's Watching hand-off is disabled
                val activeProfile = currentActiveProfile.value
                // A profile without a PIN leaves the gate as it was; a gate that is already armed
                // stays armed.
                if (activeProfile != null && activeProfile.hasPinSet) {
                    requiresPinOnResume.value = true
                    resumePinProfileKey.value = activeProfile.profileKey
                    resumePinProfileName.value = activeProfile.name
                    resumePinError.value = null
                    resumePinLoading.value = false
                }
            }
        }
        // Leave the profile picker when the user returns from the settings drawer
        if (event == Lifecycle.Event.ON_START &&
            !currentShowSplash.value &&
            currentShowProfilePicker.value &&
            currentActiveProfile.value != null &&
            returnedFromDrawer.value
        ) {
            // The drawer flag is consumed here, so a later ON_START does not close the picker
            // again.
            showProfilePicker.value = false
            returnedFromDrawer.value = false
            // Checked non-null in the condition above.
            val profile = currentActiveProfile.value!!
            if (profile.hasPinSet) {
                requiresPinOnResume.value = true
                resumePinProfileKey.value = profile.profileKey
                resumePinProfileName.value = profile.name
                resumePinError.value = null
                resumePinLoading.value = false
            }
        }
    }
}
