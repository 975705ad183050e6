/*
 * Deletes a set of ids from one profile's stored library in one edit, leaving the dirty set and
 * pending deletes alone. It writes back only when something was actually removed and logs how many
 * requested ids were found.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.utils.AppLog

import kotlinx.serialization.encodeToString

/**
 * Remove multiple items from the local library without marking them dirty.
 */
internal class RemoveItemsLocally(
    private val impl: LibraryRepositoryImpl,
    private val profileId: String,
    private val imdbIds: Set<String>
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val current = impl.decodeLibrary(prefs, profileId).toMutableMap()
        val before = current.size
        for (id in imdbIds) { current.remove(id) }
        // The size comparison detects whether any requested id existed. For example, 3 ids with 1
        // present takes the size from 10 to 9 and triggers a write, while none present skips the
        // write and logs "removed 0 of 3".
        if (current.size < before) {
            prefs[LibraryRepositoryImpl.libraryKey(profileId)] = impl.json.encodeToString<List<LibraryItem>>(current.values.toList())
        }
        AppLog.w("LibraryRepo", "removeItemsLocally: removed ${before - current.size} of ${imdbIds.size}")
    }
}
