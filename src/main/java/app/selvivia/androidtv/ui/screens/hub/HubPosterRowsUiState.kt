package app.selvivia.androidtv.ui.screens.hub

import app.selvivia.androidtv.domain.model.HubItem

/**
 * UI state for the hub poster rows: loading/error flags, the loaded items, their preset order,
 * the applied item index and the active media type filter.
 */
data class HubPosterRowsUiState(
    val isLoading: Boolean,
    val error: String?,
    val items: List<HubItem>,
    val presetOrder: List<String>,
    val appliedItemIndex: Int,
    val mediaTypeFilter: String,
)
