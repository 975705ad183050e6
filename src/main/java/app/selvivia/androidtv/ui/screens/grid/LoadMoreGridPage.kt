/*
 * Fetches the next addon window at addonSkipCursor and appends the unseen items that match the
 * filter. The cursor and the empty streak persist on the view model between calls.
 */
package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.filterItemsForMediaType
import app.selvivia.androidtv.utils.filterNewItems
import kotlinx.coroutines.flow.update

/** Load the next skip-window from an addon, expanding the visible grid. */
internal suspend fun GridScreenViewModel.loadMoreGridPage(
 section: Int, index: Int, filter: String, def: CatalogDefinition,
) {
 _uiState.update { it.copy(isLoadingMore = true) }
 val skip = addonSkipCursor
 val extra = mapOf("skip" to skip.toString())
 val result = catalogRepository.fetchContent(def, extra)
 val raw = result.getOrNull()?.items.orEmpty()
 // A stale row returns here, before the cursor or the grid change.
 if (isRowStale(section, index, filter)) return
 // The cursor advances by the raw count, not the shown count, so duplicate items still move the
 // window forward.
 addonSkipCursor = skip + raw.size
 val novel = filterItemsForMediaType(
 filter, filterNewItems(_uiState.value.gridItems, raw),
 )
 // Counts consecutive non-empty pages whose items were all filtered out; at 20 such pages,
 // hasMoreItems turns false.
 addonEmptyStreak = when {
 novel.isEmpty() && raw.isNotEmpty() -> addonEmptyStreak + 1
 else -> 0
 }
 AppLog.w(
 "GridScreenVM",
 "loadMoreGrid: [$index] ${def.name} skip=$skip -> ${raw.size} raw, ${novel.size} shown",
 null,
 )
 _uiState.update {
 it.copy(
 gridItems = it.gridItems + novel,
 isLoadingMore = false,
 hasMoreItems = raw.isNotEmpty() && addonEmptyStreak < 20,
 )
 }
}
