/*
 * Inserts or replaces one library entry from a local change inside a preferences edit. The
 * keep-or-drop decision and the stored value come from itemWithTimestamp.element, read when the
 * edit runs, while the map key and pending-delete calls use item.imdbId. A kept entry is stored
 * and cleared from pending deletes. Otherwise an existing entry is queued with now and removed.
 * The library is always re-encoded, and the id passed to addToDirtyItems.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.utils.AppLog

import kotlin.jvm.internal.Ref

import kotlinx.serialization.builtins.ListSerializer

internal class UpsertItemEdit(
    private val repository: LibraryRepositoryImpl,
    private val profileId: String,
    private val itemWithTimestamp: Ref.ObjectRef<LibraryItem>,
    private val item: LibraryItem,
    private val now: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val library = repository.decodeLibrary(preferences, profileId).toMutableMap()
        if (itemWithTimestamp.element.shouldPersist()) {
            AppLog.w(
                "LibraryRepo",
                "upsertItem: PERSISTED ${item.imdbId} (total now=${library.size + if (item.imdbId in library) 0 else 1})",
                null
            )
            library[item.imdbId] = itemWithTimestamp.element
            repository.removeFromPendingDeletes(preferences, profileId, item.imdbId)
        } else {
            AppLog.w(
                "LibraryRepo",
                "upsertItem: NOT persisting ${item.imdbId}, removing from library",
                null
            )
            // Only an id already stored gets a pending delete; an entry never saved leaves none.
            if (item.imdbId in library) {
                repository.addToPendingDeletes(preferences, profileId, item.imdbId, now)
            }
            library.remove(item.imdbId)
        }
        preferences[repository.libraryKey(profileId)] = repository.json.encodeToString(
            ListSerializer(LibraryItem.serializer()),
            library.values.toList()
        )
        repository.addToDirtyItems(preferences, profileId, item.imdbId)
    }
}
