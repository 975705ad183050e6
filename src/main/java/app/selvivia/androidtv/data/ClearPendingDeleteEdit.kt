package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

/** Remove a single IMDb id from the pending-deletes set. */
internal suspend fun LibraryRepositoryImpl.clearPendingDeleteEdit(
    preferences: MutablePreferences,
    profileId: String,
    imdbId: String
) {
    // Only this id is dropped; other pending deletes for the profile remain.
    removeFromPendingDeletes(preferences, profileId, imdbId)
}
