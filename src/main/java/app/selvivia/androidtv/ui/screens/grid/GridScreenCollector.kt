/*
 * Applies values from several flows to the grid view model, with classId fixing which kind of
 * value arrives. Cases 0 and 2 atomically update the UI state, filtering the grid items of the row
 * at the selected index. Case 1 stores a pair of rail scroll numbers and every other id stores a
 * map, both straight onto view model fields.
 */
package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.utils.HIDDEN_EXEMPT_SOURCES
import app.selvivia.androidtv.utils.filterHidden
import app.selvivia.androidtv.utils.filterToIds
import app.selvivia.androidtv.utils.isRecommendationFeed
import app.selvivia.androidtv.utils.reactionListingValue
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collectors used by [GridScreenViewModel]'s `init` coroutines. The
 * `classId` selects which flow value is being handled.
 */
internal class GridScreenCollector(
    private val viewModel: GridScreenViewModel,
    private val classId: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (classId) {
            // The value is taken as a set of ids to hide.
            0 -> viewModel._uiState.update { state ->
                val activeCatalog = state.rows.getOrNull(state.selectedRowIndex)
                // Drop hidden items from the active row, unless the row's
                // source is exempt from hiding.
                @Suppress("UNCHECKED_CAST")
                val mergedItems = if (activeCatalog?.source in HIDDEN_EXEMPT_SOURCES) {
                    state.gridItems
                } else {
                    state.gridItems.filterHidden(value as Set<String>)
                }
                // Only a change in item count yields a new state: 10 items with 2 hidden gives 8
                // and a copy, while 0 hidden keeps the existing state.
                if (mergedItems.size != state.gridItems.size) {
                    state.copy(gridItems = mergedItems)
                } else {
                    state
                }
            }
            1 -> @Suppress("UNCHECKED_CAST") run {
                val pair = value as Pair<Int, Int>
                // The pair's first element is the scroll index and its second the offset.
                viewModel.railScrollIndex = pair.first
                viewModel.railScrollOffset = pair.second
            }
            2 -> @Suppress("UNCHECKED_CAST") run {
                val reactionMap = value as Map<String, String>
                viewModel._uiState.update { state ->
                    val activeCatalog = state.rows.getOrNull(state.selectedRowIndex) ?: return@update state
                    val sourceId = activeCatalog.sourceId
                    // Recommendation-feed rows filter by the repository's bad-recommendation ids
                    // rather than by the emitted map.
                    val filtered = if (activeCatalog.source.isRecommendationFeed(sourceId)) {
                        state.gridItems.filterHidden(viewModel.reactionsRepository.badRecommendationIds())
                    } else {
                        // A source without a reaction listing, or a listing without stored ids,
                        // leaves the state untouched.
                        val listing = activeCatalog.source.reactionListingValue(sourceId) ?: return@update state
                        val allowedIds = viewModel.reactionsRepository.titleReactionIds(listing) ?: return@update state
                        state.gridItems.filterToIds(allowedIds)
                    }
                    if (filtered.size != state.gridItems.size) state.copy(gridItems = filtered) else state
                }
            }
            else -> @Suppress("UNCHECKED_CAST") run {
                // Any classId above 2 replaces the whole map.
                viewModel.emptyLocalRowIds = value as Map<String, Set<String>>
            }
        }
    }

}
