package app.selvivia.androidtv

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.AppViewModel

/**
 * Subscribes to profile-deleted events and records the name of the deleted
 * profile so the UI can show a toast for it. Runs inside a side-effect
 * coroutine and never returns on its own.
 */
internal suspend fun collectProfileDeleted(
    model: AppViewModel,
    deletedProfileName: MutableState<String?>,
) {
    // Each event overwrites the stored name, so a second deletion arriving before the toast is
    // dismissed replaces the first name.
    model.profileDeletedEvent.collect { deleted -> deletedProfileName.value = deleted.profileName }
}
