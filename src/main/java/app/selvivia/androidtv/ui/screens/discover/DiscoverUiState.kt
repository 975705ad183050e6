/*
 * Holds the discover screen's state as one immutable value: the available media types, catalogs
 * and genres, which of them are selected, the loaded previews with their paging flags, the hub
 * items, and separate catalog and hub errors.
 */
package app.selvivia.androidtv.ui.screens.discover

import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * Every field has a default, so DiscoverUiState() is an idle, empty state; appliedHubItemIndex
 * starts at -1, which is never a list index, while selectedHubItemIndex starts at 0.
 */
data class DiscoverUiState(
    val isLoading: Boolean = false,
    val mediaTypes: List<MediaTypeOption> = emptyList(),
    val catalogs: List<CatalogOption> = emptyList(),
    val specCatalogsEmpty: Boolean = false,
    val specCatalogCount: Int = 0,
    val genres: List<String> = emptyList(),
    val selectedMediaType: MediaTypeOption? = null,
    val selectedCatalog: CatalogOption? = null,
    val selectedGenre: String? = null,
    val isLoadingCatalog: Boolean = false,
    val catalogError: String? = null,
    val items: List<MetaPreview> = emptyList(),
    val focusedItem: MetaPreview? = null,
    val isLoadingMore: Boolean = false,
    val hasMoreItems: Boolean = false,
    val hubItems: List<HubItem> = emptyList(),
    val selectedHubItemIndex: Int = 0,
    val appliedHubItemIndex: Int = -1,
    val hubError: String? = null,
)
