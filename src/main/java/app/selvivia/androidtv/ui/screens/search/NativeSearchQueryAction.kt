/*
 * Edits the search query or recent-search history through the view model, with kind selecting the
 * edit.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NativeSearchQueryAction(
    private val model: NativeSearchViewModel,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Kind 0 empties recent searches in the UI state at once, then clears the stored
            // history asynchronously in the view model scope.
            0    -> { model._uiState.update { it.copy(recentSearches = emptyList()) }
        model.viewModelScope.launch { model.recentSearch.clearAll() } }
            // Kind 1 appends a space, but replaces a suggestion result with an empty query.
            1    -> { val s = model.uiState.value
        if (s.isSuggestionResult) {
            model.onQueryChanged("", fromVoice = false)
        } else {
            model.onQueryChanged(s.query + " ", fromVoice = false)
        }}
            // Kind 2 deletes the last character, e.g. abc becomes ab; an empty query is left
            // unchanged.
            2    -> { val s = model.uiState.value
        if (s.isSuggestionResult) {
            model.onQueryChanged("", fromVoice = false)
        } else {
            val q = s.query
            if (q.isNotEmpty()) model.onQueryChanged(q.dropLast(1), fromVoice = false)
        }}
            else -> { if (model.uiState.value.isSuggestionResult || model.uiState.value.query.isNotEmpty()) {
            model.onQueryChanged("", fromVoice = false)
        } }
        }
    }
}
