package app.selvivia.androidtv.ui

/**
 * Watchlist callbacks. createTraktWatchlist and createMdblistWatchlist pass a nullable id to
 * onCreated, unlike createWatchlist, so their callers must handle a missing id.
 */
data class WatchlistActions(
    val addToWatchlist: (contextDescription: String, subtitle: String, itemId: String, title: String, posterUrl: String, mediaType: String) -> Unit,
    val addItemsToWatchlist: (watchlistId: String, items: List<app.selvivia.androidtv.data.watchlist.WatchlistAddItem>) -> Unit,
    val removeFromWatchlist: (itemId: String) -> Unit,
    val moveToWatchlist: (itemId: String, targetId: String) -> Unit,
    val createWatchlist: (name: String, onCreated: (String) -> Unit) -> Unit,
    val createTraktWatchlist: (name: String, onCreated: (String?) -> Unit) -> Unit,
    val createMdblistWatchlist: (name: String, onCreated: (String?) -> Unit) -> Unit,
    val deleteWatchlist: (id: String) -> Unit,
    val renameWatchlist: (id: String, name: String) -> Unit,
)
