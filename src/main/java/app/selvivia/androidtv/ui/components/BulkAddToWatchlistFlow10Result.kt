/*
 * Handles the outcome of creating a Trakt list. It lowers isCreating first, then branches on the
 * result type, and every branch sets createTraktList to false. Success adds the bulk items to the
 * new list, reports its name and dismisses; an error only dismisses.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.repository.CreateTraktListResult
import app.selvivia.androidtv.ui.BulkAddItem
import app.selvivia.androidtv.ui.WatchlistActions

class BulkAddToWatchlistFlow10Result(
    private val watchlistActions: WatchlistActions,
    private val bulkItems: List<BulkAddItem>,
    private val onSaveSuccess: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val isCreating: MutableState<Boolean>,
    private val createTraktList: MutableState<Boolean>,
    private val showLimitError: MutableState<Pair<Any?, Any?>>,
) : (CreateTraktListResult) -> Unit {

    override fun invoke(result: CreateTraktListResult) {
        isCreating.value = false
        when (result) {
            is CreateTraktListResult.Success -> {
                val newList = result.watchlist
                val listId = newList.id
                // Items are mapped field by field to LibraryItem, keeping their order, and sent as
                // one batch with the new list's id.
                watchlistActions.addItemsToWatchlist(bulkItems.map { LibraryItem(it.imdbId, it.type, it.name, it.poster) }, listId)
                onSaveSuccess(newList.name)
                createTraktList.value = false
                onDismiss()
            }
            is CreateTraktListResult.LimitExceeded -> {
                createTraktList.value = false
                // Unlike the other branches, onDismiss is not called here; the pair holds the
                // limit first, then the VIP flag.
                showLimitError.value = Pair(result.limit, result.isVip)
            }
            is CreateTraktListResult.Error -> {
                createTraktList.value = false
                onDismiss()
            }
        }
    }
}
