/*
 * Collects profileDeletedEvent while the caller's coroutine runs, copying each emitted name into
 * deletedProfileName through OnCreateCollector kind 0.
 */
package app.selvivia.androidtv

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.ui.AppViewModel

// Mirrors profile-deletion events into the given state.
class ProfileDeletedListener(
    private val appViewModel: AppViewModel,
    private val deletedProfileName: MutableState<String?>,
) {
    suspend operator fun invoke() {
        appViewModel.profileDeletedEvent.collect(OnCreateCollector(deletedProfileName, 0))
    }
}
