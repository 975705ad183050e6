/*
 * Applies a library entry received from the server inside a preferences edit. An entry passing
 * shouldPersist replaces any stored copy, and its id is removed from pending deletes. Otherwise a
 * stored copy is queued through addToPendingDeletes and dropped. The list is then re-encoded under
 * the profile key; unlike UpsertItemEdit, there is no addToDirtyItems call.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.utils.AppLog

import kotlinx.serialization.builtins.ListSerializer

internal class UpsertItemFromServerEdit(
    private val repository: LibraryRepositoryImpl,
    private val profileId: String,
    private val item: LibraryItem
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val library = repository.decodeLibrary(preferences, profileId).toMutableMap()
        if (item.shouldPersist()) {
            library[item.imdbId] = item
            repository.removeFromPendingDeletes(preferences, profileId, item.imdbId)
            // The total is read after insertion, so it already counts this entry.
            AppLog.w(
                "LibraryRepo",
                "upsertItemFromServer: PERSISTED ${item.imdbId} (total now=${library.size})",
                null
            )
        } else {
            // The rejection log prints the entry's flags and the sizes of its override and watched
            // lists, to show why it was not kept.
            AppLog.w(
                "LibraryRepo",
                "upsertItemFromServer: NOT persisting ${item.imdbId} " +
                        "(shouldPersist=false, inLibrary=${item.inLibrary}, timeOffset=${item.timeOffset}, " +
                        "watched=${item.watched}, lastStreamIndex=${item.lastStreamIndex}, " +
                        "audioOverrides=${item.audioTrackOverrides.size}, subtitleOverrides=${item.subtitleTrackOverrides.size}, " +
                        "watchedIds=${item.watchedIds.size})",
                null
            )
            if (item.imdbId in library) {
                // The timestamp comes from serverAdjustedNow() at the moment of the edit, not from
                // a value passed in by the caller.
                repository.addToPendingDeletes(
                    preferences,
                    profileId,
                    item.imdbId,
                    repository.serverAdjustedNow()
                )
            }
            // Removal runs even when the id was absent, which leaves the map unchanged.
            library.remove(item.imdbId)
        }
        preferences[repository.libraryKey(profileId)] = repository.json.encodeToString(
            ListSerializer(LibraryItem.serializer()),
            library.values.toList()
        )
    }
}
