package app.selvivia.androidtv.ui.screens.search

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.network.SearchSuggestion

/**
 * Immutable screen snapshot. Suggestions are the backend's entries, while recentSearches are plain
 * strings.
 */
data class NativeSearchUiState(
    val query: String,
    val gridItems: List<MetaPreview>,
    val suggestions: List<SearchSuggestion>,
    val recentSearches: List<String>,
    val showSaveSearchResults: Boolean,
    val searchApplyCatalogFilters: Boolean,
    val resultGeneration: Int,
    val loading: Boolean,
    val unavailable: Boolean,
    val isColdOpen: Boolean,
    val isSuggestionResult: Boolean,
)
