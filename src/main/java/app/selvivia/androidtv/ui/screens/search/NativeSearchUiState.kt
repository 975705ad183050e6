package app.selvivia.androidtv.ui.screens.search

/**
 * Immutable screen snapshot. Suggestions are decoded entries, while recentSearches are plain
 * strings.
 */
data class NativeSearchUiState(
    val query: String,
    val gridItems: List<GridItem>,
    val suggestions: List<HistoryEntry.Suggestion>,
    val recentSearches: List<String>,
    val showSaveSearchResults: Boolean,
    val searchApplyCatalogFilters: Boolean,
    val resultGeneration: Int,
    val loading: Boolean,
    val unavailable: Boolean,
    val isColdOpen: Boolean,
    val isSuggestionResult: Boolean,
)
