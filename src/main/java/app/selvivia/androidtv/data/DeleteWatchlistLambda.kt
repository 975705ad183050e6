/*
 * Deletes one watchlist from a profile and records that deletion. The id is filtered out of the
 * JSON watchlist list, then stored with its timestamp in a separate JSON map of pending deletes
 * under another key.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.Watchlist

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

internal class DeleteWatchlistLambda(
    private val deletedAt: Long,
    private val repository: WatchlistRepositoryImpl,
    private val profileId: String,
    private val id: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val current = repository.decodeWatchlists(preferences, profileId).toMutableList()
        // An id that is not in the list leaves the list unchanged, yet the steps below still
        // record it as deleted.
        current.removeAll { it.id == id }
        preferences[WatchlistRepositoryImpl.watchlistsKey(profileId)] =
            repository.json.encodeToString(ListSerializer(Watchlist.serializer()), current)
        val pendingDeletes =
            repository.decodePendingDeletes(preferences, profileId).toMutableMap()
        // Deleting the same id again overwrites its earlier timestamp, so the map keeps one entry
        // per id.
        pendingDeletes[id] = deletedAt
        preferences[WatchlistRepositoryImpl.pendingDeletesKey(profileId)] =
            repository.json.encodeToString(
                MapSerializer(String.serializer(), Long.serializer()),
                pendingDeletes
            )
    }
}
