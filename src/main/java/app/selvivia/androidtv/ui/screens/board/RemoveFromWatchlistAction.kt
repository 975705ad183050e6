/*
 * Removes the stored preview from the watchlist by its id, and does nothing when the id is null.
 */
package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.WatchlistActions

class RemoveFromWatchlistAction(
    private val meta: MetaPreview,
    private val watchlistActions: WatchlistActions,
) : Function0<Unit> {
  override operator fun invoke() {
    meta.id?.let { watchlistActions.removeFromWatchlist.invoke(it) }
  }
}
