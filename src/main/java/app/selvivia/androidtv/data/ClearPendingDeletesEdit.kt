package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

/** Clear all pending deletes for a profile. */
internal suspend fun LibraryRepositoryImpl.clearPendingDeletesEdit(
    preferences: MutablePreferences,
    profileId: String
) {
	// Removes the whole key, discarding every pending id for this profile.
	preferences.remove(pendingDeletesKey(profileId))
}
