/*
 * Appends one watchlist to a profile's JSON-encoded watchlist list in the mutable preferences. It
 * decodes the stored list, adds the entry and writes the re-encoded list back.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.Watchlist

import kotlinx.serialization.builtins.ListSerializer

internal class CreateWatchlistForProfileLambda(
    private val repository: WatchlistRepositoryImpl,
    private val profileId: String,
    private val watchlist: Watchlist
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val current = repository.decodeWatchlists(preferences, profileId).toMutableList()
        // There is no id check, so an id that is already stored ends up listed twice.
        current += watchlist
        preferences[WatchlistRepositoryImpl.watchlistsKey(profileId)] =
            repository.json.encodeToString(ListSerializer(Watchlist.serializer()), current)
    }
}
