/*
 * Changes the sortOrder string of one watchlist in a profile's stored list: invoke decodes the
 * list from the preferences, replaces the matching entry with a copy holding the new order, and
 * writes the full list back as JSON under the profile's key.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences
import app.selvivia.androidtv.domain.model.Watchlist
import kotlinx.serialization.builtins.ListSerializer

internal class UpdateSortOrderAction(
    private val repository: WatchlistRepositoryImpl,
    private val profileId: String,
    private val sortOrder: String,
    private val id: String,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(prefs: MutablePreferences) {
        val list = this.repository.decodeWatchlists(prefs, this.profileId).toMutableList()
        val index = list.indexOfFirst { it.id == this.id }
        // Only the first entry with this id is updated; if none matches, the unchanged list is
        // still written back.
        if (index != -1) {
            list[index] = list[index].copy(sortOrder = this.sortOrder)
        }
        val key = WatchlistRepositoryImpl.watchlistsKey(this.profileId)
        prefs[key] = this.repository.json.encodeToString(ListSerializer(Watchlist.serializer()), list)
    }
}
