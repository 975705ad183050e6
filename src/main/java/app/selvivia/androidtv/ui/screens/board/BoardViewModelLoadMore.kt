package app.selvivia.androidtv.ui.screens.board

import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.filterItemsForMediaType
import app.selvivia.androidtv.utils.filterNewItems
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * Load the next page of items for a row and append the ones that pass
 * the board's media-type filter.
 *
 * With a strict movie/series filter, a page whose items are all
 * filtered out triggers a probe burst of four further pages instead of
 * ending the row. Otherwise a run of 20 filter-emptied pages in a row
 * ends it.
 */
internal suspend fun BoardViewModel.loadMore(rowKey: String, row: BoardRowState, def: CatalogDefinition) {
        val currentItems = row.items
        _uiState.update { state ->
            state.copy(rows = state.rows.map {
                if (it.rowKey == rowKey) it.copy(isLoadingMore = true) else it
            })
        }

        // The cursor counts raw catalog items, while the row only keeps filtered ones. After three
        // 100-item pages with 40 kept, the row shows 120 items but the cursor is 300.
        val skip = addonSkipCursors[rowKey] ?: currentItems.size
        val result = catalogRepository.fetchContent(
            def,
            mapOf("skip" to skip.toString()),
        )
        // A failed fetch counts as an empty page, so it ends the row.
        val content = result.getOrNull()
        val newItems = content?.items.orEmpty()
        // Advance the cursor by what the page actually returned.
        val nextSkip = skip + newItems.size
        addonSkipCursors[rowKey] = nextSkip
        val wantedType = mediaTypeFilter
        val strict = wantedType == "movie" || wantedType == "series"
        // Duplicates are checked against the items captured before the fetch, not the latest row.
        var pageFiltered = filterItemsForMediaType(
            wantedType,
            filterNewItems(currentItems, newItems)
        )
        val reachedEnd: Boolean
        if (strict && pageFiltered.isEmpty() && newItems.isNotEmpty()) {
            // Probe burst: fetch the next four pages in parallel, each
            // the size of the page just returned.
            val pageSize = newItems.size
            val probeStart = addonSkipCursors[rowKey] ?: nextSkip
            val pages = coroutineScope {
                (0 until 4).map { page ->
                    async {
                        catalogRepository.fetchContent(
                            def,
                            mapOf("skip" to (probeStart + page * pageSize).toString()),
                        ).getOrNull()?.items.orEmpty()
                    }
                }.awaitAll()
            }
            // A cancellation during the burst stops here, before the cursor or row state is
            // written.
            coroutineContext.ensureActive()
            val fetchedItems = pages.sumOf { it.size }
            // The cursor advances by the items actually fetched, not by four full pages.
            addonSkipCursors[rowKey] = probeStart + fetchedItems
            // An empty page inside the burst means the catalog ran out.
            val anyPageEmpty = pages.any { it.isEmpty() }

            val probeBatch = filterItemsForMediaType(
                wantedType,
                filterNewItems(currentItems, pages.flatten())
            )
            pageFiltered = probeBatch
            reachedEnd = probeBatch.isEmpty() || anyPageEmpty
            addonEmptyPageStreaks[rowKey] = 0
            AppLog.w(
                "BoardVM",
                "loadMore: probe burst on '${def.name}' ($fetchedItems raw over 4 pages) -> ${pageFiltered.size} shown, hasMore=${!reachedEnd}",
                null,
            )
        } else {
            // A page that returned items which the filter dropped
            // entirely extends the empty-page streak; anything else
            // resets it.
            val filterDrivenEmptyPage = pageFiltered.isEmpty() && newItems.isNotEmpty()
            val streak = if (filterDrivenEmptyPage) (addonEmptyPageStreaks[rowKey] ?: 0) + 1 else 0
            addonEmptyPageStreaks[rowKey] = streak
            // Twenty pages in a row whose items were all dropped end the row. A truly empty page
            // ends it at once.
            reachedEnd = newItems.isEmpty() || streak >= 20
        }

        _uiState.update { state ->
            state.copy(rows = state.rows.map {
                if (it.rowKey == rowKey) {
                    it.copy(
                        items = it.items + pageFiltered,
                        isLoadingMore = false,
                        hasMoreItems = !reachedEnd,
                    )
                } else {
                    it
                }
            })
        }

        // Start enrichment for the row's items if this is an addon
        // catalog and the active profile shows ratings or coming-soon
        // badges on posters.
        if (def.source == "addon") {
            val settings = userSettingsRepository.activeProfile.first()?.settings
            // A missing profile or settings still starts enrichment, because a null coming-soon
            // flag is not false.
            if (settings?.showRatingsOnPosters == true || settings?.showComingSoonOnPosters != false) {
                // This reads the row after the append, so the whole row is enriched, not just this
                // page.
                val allItems = _uiState.value.rows.find { it.rowKey == rowKey }?.items.orEmpty()
                if (allItems.isNotEmpty()) {
                    enrichmentManager.startEnrichment(
                        key = rowKey,
                        items = allItems,
                        scope = viewModelScope,
                        onEnriched = enrichmentCallback(rowKey, logPrefix = "loadMore"),
                    )
                }
            }
        }
}
