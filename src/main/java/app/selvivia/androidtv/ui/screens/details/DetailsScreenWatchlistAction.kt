package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.ui.WatchlistActions

/**
 * Removes [meta] from the watchlist when it is already there and no add is in progress;
 * otherwise raises [addRequested]. Does nothing while [meta] is null.
 */
fun DetailsScreenWatchlistAction(
    meta: Meta?,
    inWatchlist: Boolean,
    isAddingToWatchlist: Boolean,
    watchlistActions: WatchlistActions,
    fallbackId: String,
    addRequested: MutableState<Boolean>,
) {
    // With no meta loaded, a press changes neither the watchlist nor addRequested.
    meta?.let { meta ->
        if (inWatchlist && !isAddingToWatchlist) {
            // When the meta has no id, the screen's fallbackId is removed instead.
            watchlistActions.removeFromWatchlist(meta.id ?: fallbackId)
        } else {
            // Also reached while an add is still running, so a press during an add never triggers
            // a remove.
            addRequested.value = true
        }
    }
}

/** Same as above, reading the meta from the current [uiState]. */
fun DetailsScreenWatchlistAction(
    inWatchlist: Boolean,
    isAddingToWatchlist: Boolean,
    watchlistActions: WatchlistActions,
    fallbackId: String,
    uiState: State<DetailsUiState>,
    addRequested: MutableState<Boolean>,
) {
    DetailsScreenWatchlistAction(
        uiState.value.meta,
        inWatchlist,
        isAddingToWatchlist,
        watchlistActions,
        fallbackId,
        addRequested,
    )
}
