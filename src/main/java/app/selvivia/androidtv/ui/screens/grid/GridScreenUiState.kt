/*
 * Holds one immutable snapshot of a grid screen: catalog rows, section labels, selected and
 * applied indexes, loading and error flags for the spec and the grid, grid items with paging
 * flags, generation counters and a media type filter.
 */
package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * As a data class, it gets changed through copy(), and equality compares every field.
 */
data class GridScreenUiState(
    val title: String,
    val rows: List<CatalogDefinition>,
    val specRowsEmpty: Boolean,
    val specRowCount: Int,
    val sectionLabels: List<String>,
    val selectedSectionIndex: Int,
    val appliedSectionIndex: Int,
    val specLoading: Boolean,
    val specError: String?,
    val selectedRowIndex: Int,
    val gridItems: List<MetaPreview>,
    val gridLoading: Boolean,
    val gridError: String?,
    val gridHasMore: Boolean,
    val gridLoadingMore: Boolean,
    val rowGeneration: Int,
    val specGeneration: Int,
    val mediaTypeFilter: String,
    val gridHubDef: CatalogDefinition?,
)
