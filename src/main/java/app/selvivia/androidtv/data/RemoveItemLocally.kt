/*
 * Deletes the entry under imdbId from one profile's stored library and re-encodes the remaining
 * items as a JSON list, leaving the dirty set and the pending-delete map untouched.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.LibraryItem

import kotlinx.serialization.encodeToString

/**
 * Remove a single item from the local library without marking it dirty.
 */
internal class RemoveItemLocally(
    private val impl: LibraryRepositoryImpl,
    private val profileId: String,
    private val imdbId: String
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val current = impl.decodeLibrary(prefs, profileId).toMutableMap()
        current.remove(imdbId)
        // The library is rewritten even when imdbId was not present.
        prefs[LibraryRepositoryImpl.libraryKey(profileId)] = impl.json.encodeToString<List<LibraryItem>>(current.values.toList())
    }
}
