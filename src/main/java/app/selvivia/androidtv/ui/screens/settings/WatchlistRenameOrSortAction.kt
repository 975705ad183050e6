/*
 * Callback for a watchlist's rename or sort choice. It sends the value to the view model according
 * to isRename, then sets the flag to false and copies the source state's current value into the
 * target.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.ui.WatchlistViewModel

internal class WatchlistRenameOrSortAction(
    private val model: WatchlistViewModel,
    private val watchlist: Watchlist,
    private val flag: MutableState<Boolean>,
    private val source: State<String>,
    private val target: MutableState<String>,
    private val isRename: Boolean,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // The value is the new name when renaming, otherwise the chosen sort order.
        if (isRename) {
            model.renameWatchlist(watchlist.id, value)
        } else {
            model.setSortOrder(watchlist.id, value)
        }
        flag.value = false
        target.value = source.value
    }
}
