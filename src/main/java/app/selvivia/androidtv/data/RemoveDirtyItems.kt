/*
 * Removes the given ids from one profile's dirty-id set and writes the set back as JSON; ids that
 * were not in the set are ignored.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import kotlinx.serialization.encodeToString

/** Remove item IDs from the dirty set. */
internal class RemoveDirtyItems(
    private val impl: LibraryRepositoryImpl,
    private val profileId: String,
    private val ids: Set<String>
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val current = impl.decodeDirtyItems(prefs, profileId).toMutableSet()
        current.removeAll(ids)
        // The set is written even when nothing was removed, and an emptied set is stored as an
        // empty JSON array rather than deleting the key.
        prefs[LibraryRepositoryImpl.dirtyItemsKey(profileId)] = impl.json.encodeToString<Set<String>>(current)
    }
}
