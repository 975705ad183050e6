/*
 * Wraps three actions on CollectionViewModel as no-argument callbacks chosen by kind. Kind 0
 * reloads the collection from collectionTmdbId in the UI state, kind 1 retries the last load by
 * imdb id, and any other kind clears the error and notAuthenticated flags.
 */
package app.selvivia.androidtv.ui.screens.collection

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

internal class CollectionViewModelAction(
    private val model: CollectionViewModel,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val cur = model._uiState.value
                // When the state has no collection id, the action returns without loading
                // anything.
                val collId = cur.collectionTmdbId
                    ?: return
                model.viewModelScope.launch { model.loadCollection(collId.toString()) }
            }
            1 -> {
                // Retry: clear lastImdbId before loading the same id again.
                val retryImdbId = model.lastImdbId ?: return
                // When lastImdbId was already null, the early return above skips both this step
                // and the load.
                model.lastImdbId = null
                model.load(retryImdbId)
            }
            else -> {
                // Both flags are reset in one copy, so observers see a single state change.
                model._uiState.value = model._uiState.value.copy(
                    error = null,
                    notAuthenticated = false,
                )
            }
        }
    }
}
