/*
 * Adds or replaces one watchlist in a profile's stored list. It decodes the JSON list from the
 * mutable preferences and writes it back re-encoded under the same key.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.Watchlist

import kotlinx.serialization.builtins.ListSerializer

internal class CreateTraktWatchlistLambda(
    private val repository: WatchlistRepositoryImpl,
    private val profileId: String,
    private val watchlist: Watchlist
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val current = repository.decodeWatchlists(preferences, profileId).toMutableList()
        // Any old entry with this id goes first, so the new one lands at the end; for example, [x,
        // y] plus a new x gives [y, x].
        current.removeAll { it.id == watchlist.id }
        current += watchlist
        preferences[WatchlistRepositoryImpl.watchlistsKey(profileId)] =
            repository.json.encodeToString(ListSerializer(Watchlist.serializer()), current)
    }
}
