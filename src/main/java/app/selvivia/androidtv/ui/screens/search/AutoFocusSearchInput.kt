package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

internal fun autoFocusSearchInput(
    hasResults: Boolean,
    shouldAutoFocus: Boolean,
    showVoiceButton: Boolean,
    micFocusRequester: FocusRequester,
    searchInputFocusRequester: FocusRequester,
    uiState: State<SearchUiState>,
) {
    // Acts only after initialization, when there are no results and auto-focus is requested.
    if (!uiState.value.isInitializing && !hasResults && shouldAutoFocus) {
        // requestFocus throws if the requester is not attached yet. That failure is ignored.
        try {
            // Apunta al botón de voz si existe; si no, al input de búsqueda.
            if (showVoiceButton) micFocusRequester.requestFocus()
            else searchInputFocusRequester.requestFocus()
        } catch (e: Exception) {}
    }
}
