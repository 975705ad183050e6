package app.selvivia.androidtv.ui

import app.selvivia.androidtv.ui.components.GlassToastController

/**
 * Adds an item to a watchlist and shows a brief confirmation toast.
 *
 * The watchlist view model does the work in the background, so the toast
 * is shown right away.
 */
internal class AddToWatchlistHandler(
    private val model: WatchlistViewModel,
    private val controller: GlassToastController,
    private val message: String
) : (String, String, String?, String?, String?, Int?) -> Unit {
    /**
     * Argument order follows the function type: imdbId first, then watchlistId.
     */
    override fun invoke(
        imdbId: String,
        watchlistId: String,
        title: String?,
        type: String?,
        poster: String?,
        seasonPosition: Int?
    ) {
        model.addToWatchlist(imdbId, watchlistId, title, type, poster, seasonPosition)
        // The same fixed message shows whatever the outcome; nothing here checks the add.
        controller.show(message)
    }
}
