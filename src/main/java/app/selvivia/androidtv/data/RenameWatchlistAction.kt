/*
 * Renames one watchlist in a profile's stored list: invoke decodes that profile's watchlists from
 * the preferences, replaces the matching entry with a copy carrying the new name, and writes the
 * whole list back as JSON under the profile's key.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences
import app.selvivia.androidtv.domain.model.Watchlist
import kotlinx.serialization.builtins.ListSerializer

internal class RenameWatchlistAction(
    private val repository: WatchlistRepositoryImpl,
    private val profileId: String,
    private val newName: String,
    private val id: String,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(prefs: MutablePreferences) {
        val list = this.repository.decodeWatchlists(prefs, this.profileId).toMutableList()
        val index = list.indexOfFirst { it.id == this.id }
        // Only the first entry with this id is renamed; if none matches, the unchanged list is
        // still encoded and written back.
        if (index != -1) {
            list[index] = list[index].copy(name = this.newName)
        }
        val key = WatchlistRepositoryImpl.watchlistsKey(this.profileId)
        prefs[key] = this.repository.json.encodeToString(ListSerializer(Watchlist.serializer()), list)
    }
}
