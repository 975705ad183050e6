package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.repository.CreateMdblistListResult
import app.selvivia.androidtv.domain.repository.CreateTraktListResult

/**
 * Watchlist callbacks, in the shapes of [WatchlistViewModel]'s members. createTraktWatchlist and
 * createMdblistWatchlist report a result that may be a failure, so their callers must handle it.
 */
data class WatchlistActions(
    val addToWatchlist: (imdbId: String, watchlistId: String, type: String?, name: String?, poster: String?, derivedAge: Int?) -> Unit,
    val addItemsToWatchlist: (items: List<LibraryItem>, watchlistId: String) -> Unit,
    val removeFromWatchlist: (itemId: String) -> Unit,
    val moveToWatchlist: (itemId: String, targetId: String) -> Unit,
    val createWatchlist: (name: String, onCreated: ((Watchlist) -> Unit)?) -> Unit,
    val createTraktWatchlist: (name: String, onResult: (CreateTraktListResult) -> Unit) -> Unit,
    val createMdblistWatchlist: (name: String, onResult: (CreateMdblistListResult) -> Unit) -> Unit,
    val deleteWatchlist: (id: String) -> Unit,
    val renameWatchlist: (id: String, name: String) -> Unit,
)
