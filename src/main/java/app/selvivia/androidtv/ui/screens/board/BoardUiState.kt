/*
 * Groups the board's loading flag, rows, focused preview, error text, media-type filter and
 * no-catalogs flag.
 */
package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * Defaults describe an idle state: not loading, no rows, nothing focused, no error, filter
 * "mixed".
 */
data class BoardUiState(
    val isLoading: Boolean = false,
    val rows: List<BoardRowState> = emptyList(),
    val focusedItem: MetaPreview? = null,
    val error: String? = null,
    val mediaTypeFilter: String = "mixed",
    val noCatalogs: Boolean = false,
)
