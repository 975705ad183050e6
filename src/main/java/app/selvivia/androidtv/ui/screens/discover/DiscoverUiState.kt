package app.selvivia.androidtv.ui.screens.discover

import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * All-val state of the Discover screen: a change means a new instance, e.g. via copy(), and
 * equality compares every field, lists included.
 */
data class DiscoverUiState(
    val isLoading: Boolean,
    val mediaTypes: List<MediaTypeOption>,
    val catalogs: List<CatalogOption>,
    val specCatalogsEmpty: Boolean,
    val specCatalogCount: Int,
    val genres: List<String>,
    val selectedMediaType: MediaTypeOption?,
    val selectedCatalog: CatalogOption?,
    val selectedGenre: String?,
    val isLoadingCatalog: Boolean,
    val catalogError: String?,
    val items: List<MetaPreview>,
    val focusedItem: MetaPreview?,
    val isLoadingMore: Boolean,
    val hasMoreItems: Boolean,
    val hubItems: List<HubItem>,
    val selectedHubItemIndex: Int,
    val appliedHubItemIndex: Int,
    val hubError: String?,
)
