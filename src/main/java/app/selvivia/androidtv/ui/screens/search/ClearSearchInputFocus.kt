package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Cuando la búsqueda ha terminado con resultados y el foco sigue en el
 * input de búsqueda, lo libera y apunta a la primera fila de resultados.
 */
internal fun clearSearchInputFocus(
    hasResults: Boolean,
    uiState: State<SearchUiState>,
    isSearchInputFocused: MutableState<Boolean>,
    activeRowIndex: MutableIntState,
) {
    // Also requires hasSearched and not isSearching, so focus does not leave the input while a
    // search is still running.
    if (hasResults && !uiState.value.isSearching && uiState.value.hasSearched &&
        isSearchInputFocused.value) {
        isSearchInputFocused.value = false
        activeRowIndex.intValue = 0   // apunta explícitamente a la primera fila
    }
}
