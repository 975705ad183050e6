/*
 * Upserts one watchlist into a profile's JSON-encoded watchlist list in the mutable preferences,
 * decoding, editing and re-encoding the list in one pass.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

import app.selvivia.androidtv.domain.model.Watchlist

import kotlinx.serialization.builtins.ListSerializer

internal class CreateMdblistWatchlistLambda(
    private val repository: WatchlistRepositoryImpl,
    private val profileId: String,
    private val watchlist: Watchlist
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val current = repository.decodeWatchlists(preferences, profileId).toMutableList()
        // Dropping any entry with the same id first keeps ids unique; for example, [a, b, c] plus
        // a new b gives [a, c, b].
        current.removeAll { it.id == watchlist.id }
        current += watchlist
        preferences[WatchlistRepositoryImpl.watchlistsKey(profileId)] =
            repository.json.encodeToString(ListSerializer(Watchlist.serializer()), current)
    }
}
