/*
 * Snapshot of the hub detail screen: loading flag, optional error, rows, focused preview and hub
 * name.
 */
package app.selvivia.androidtv.ui.screens.hubdetail

import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * The defaults start in loading, with no error, rows or focused item.
 */
data class HubDetailUiState(val isLoading: Boolean = true, val error: String? = null, val rows: List<HubDetailRowState> = emptyList(), val focusedItem: MetaPreview? = null, val hubName: String = "")
