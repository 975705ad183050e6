package app.selvivia.androidtv

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.AppViewModel

/**
 * Subscribes to local profile-removed events. When the active profile was
 * removed from this device, swaps to the profile picker and flags the removal
 * so a toast can be shown. Never returns on its own.
 */
internal suspend fun collectProfileRemoved(
    model: AppViewModel,
    showProfilePicker: MutableState<Boolean>,
    profileRemovedFromDevice: MutableState<Boolean>,
) {
    // Every event forces the picker open and raises the toast flag; the toast effect clears that
    // flag after showing the toast.
    model.localProfileRemovedEvent.collect {
        showProfilePicker.value = true
        profileRemovedFromDevice.value = true
    }
}
