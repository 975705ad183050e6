/*
 * Replaces the items of one board row in the view model's UI state with each Watchlist emission.
 * The row is found by its stored sorted index, and the update applies only while that row still
 * has the same definition id.
 */
package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.repository.CatalogContent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collects the Watchlist stream and updates only that visible row.
 */
internal class WatchlistRowCollector(
    private val viewModel: BoardViewModel,
    private val sortedIndex: Int,
    private val definition: CatalogDefinition,
) : FlowCollector<CatalogContent> {
    override suspend fun emit(value: CatalogContent) {
        viewModel._uiState.update { state ->
            val rows = state.rows.toMutableList()
            val row = rows.getOrNull(sortedIndex)
            // A missing index or a different row at that position drops the emission and leaves
            // the rows as they were.
            if (row != null && row.definitionId == definition.id) {
                // Items are replaced rather than appended, and the row is marked as having no
                // further pages.
                rows[sortedIndex] = row.copy(
                    items = value.items,
                    contentState = ContentState.Loaded,
                    error = null,
                    isLoadingMore = false,
                    hasMoreItems = false,
                )
            }
            state.copy(rows = rows)
        }
    }
}
