/*
 * Overwrites a profile's stored watchlists with the given list, encoded as JSON under that
 * profile's preferences key. The current stored list is decoded first only so the change can be
 * compared and logged; the write happens whether or not anything differs.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.utils.AppLog
import kotlinx.serialization.builtins.ListSerializer

internal class ReplaceAllWatchlistsAction(
    private val repository: WatchlistRepositoryImpl,
    private val profileId: String,
    private val watchlists: List<Watchlist>,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(prefs: MutablePreferences) {
        val current = this.repository.decodeWatchlists(prefs, this.profileId)
        // List equality compares elements pairwise and in order, so the same watchlists in a
        // different order count as changed.
        val dataChanged = current != this.watchlists
        AppLog.w("WatchlistRepo", "replaceAllWatchlists: dataChanged=$dataChanged, current=${current.size}, incoming=${this.watchlists.size}", null)
        val key = WatchlistRepositoryImpl.watchlistsKey(this.profileId)
        prefs[key] = this.repository.json.encodeToString(ListSerializer(Watchlist.serializer()), this.watchlists)
    }
}
