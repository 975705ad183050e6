/*
 * Builds catalog extras for one Discover page and returns that page's items, or an empty list when
 * the fetch fails.
 */
package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.MetaPreview
import app.selvivia.androidtv.ui.screens.discover.DiscoverUiState
import app.selvivia.androidtv.ui.screens.discover.DiscoverViewModel

/** Fetch the next Discover catalog page for a grid section. */
internal suspend fun DiscoverViewModel.loadMoreDiscoverGridPage(
 state: DiscoverUiState,
 def: CatalogDefinition,
 baseSkip: Int,
 pageNumber: Int,
 pageLength: Int,
): List<MetaPreview> {
 // The skip value counts whole pages past baseSkip. For example, page 2 with a length of 20 and a
 // baseSkip of 5 gives a skip of 45.
 val extra = mutableMapOf("skip" to (pageNumber * pageLength + baseSkip).toString())
 val genre = state.selectedGenre
 if (genre != null) {
 extra["genre"] = genre
 }
 val result = catalogRepository.fetchContent(def, extra)
 return result.getOrNull()?.items.orEmpty()
}
