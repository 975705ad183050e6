/*
 * Adds one watchlist to the end of a profile's stored list by decoding the JSON list from the
 * mutable preferences and saving it re-encoded.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.Watchlist

import kotlinx.serialization.builtins.ListSerializer

internal class CreateWatchlistLambda(
    private val repository: WatchlistRepositoryImpl,
    private val profileId: String,
    private val watchlist: Watchlist
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val current = repository.decodeWatchlists(preferences, profileId).toMutableList()
        // Nothing removes an existing entry with the same id first, so repeated calls with one id
        // add duplicates.
        current += watchlist
        preferences[WatchlistRepositoryImpl.watchlistsKey(profileId)] =
            repository.json.encodeToString(ListSerializer(Watchlist.serializer()), current)
    }
}
