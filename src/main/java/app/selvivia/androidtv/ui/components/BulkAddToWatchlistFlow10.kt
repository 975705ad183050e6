/*
 * Once a list name is submitted, this marks creation as in progress and asks WatchlistActions to
 * create the Trakt list. It passes along a BulkAddToWatchlistFlow10Result built from the same
 * items, callbacks and state holders. The isCreating, createTraktList and showLimitError states
 * are shared with that handler, which updates them when creation finishes.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.repository.CreateTraktListResult
import app.selvivia.androidtv.ui.BulkAddItem
import app.selvivia.androidtv.ui.WatchlistActions

/**
 * Creates a new Trakt list with the given name and hands the outcome to
 * [BulkAddToWatchlistFlow10Result], which adds [bulkItems] to the new list
 * on success.
 */
class BulkAddToWatchlistFlow10(
    private val watchlistActions: WatchlistActions,
    private val isCreating: MutableState<Boolean>,
    private val bulkItems: List<BulkAddItem>,
    private val onSaveSuccess: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val createTraktList: MutableState<Boolean>,
    private val showLimitError: MutableState<Pair<Any?, Any?>>,
) : (String) -> Unit {

    override fun invoke(name: String) {
        // Raised before the request is made; only the result handler lowers it again.
        isCreating.value = true
        val callback: (CreateTraktListResult) -> Unit = BulkAddToWatchlistFlow10Result(
            watchlistActions = watchlistActions,
            bulkItems = bulkItems,
            onSaveSuccess = onSaveSuccess,
            onDismiss = onDismiss,
            isCreating = isCreating,
            createTraktList = createTraktList,
            showLimitError = showLimitError,
        )
        watchlistActions.createTraktWatchlist(name, callback)
    }
}
