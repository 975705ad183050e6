/*
 * Turns values from the hidden-ids, scrolling and reactions flows into changes on the board view
 * model, with the branch fixed per instance by kind. The row branches rewrite _uiState through
 * update, which reruns its lambda if another writer got in first, so these lambdas only compute
 * and never cause side effects. A row is copied only when filtering removed items, so rows that
 * did not change stay the same objects.
 */
package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.utils.HIDDEN_EXEMPT_SOURCES
import app.selvivia.androidtv.utils.filterHidden
import app.selvivia.androidtv.utils.filterToIds
import app.selvivia.androidtv.utils.isRecommendationFeed
import app.selvivia.androidtv.utils.reactionListingValue

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Collector used by [BoardViewModel], selected by [kind]:
 * 0 drops hidden titles from the rows, 1 forwards the vertical scrolling state,
 * anything else re-filters the rows after the reactions changed.
 */
public class BoardViewModelCollector(
    private val viewModel: BoardViewModel,
    private val kind: Int,
) : FlowCollector<Any?> {
    /**
     * emit receives Any?, so each branch casts to what its flow emits; the Set's element type is
     * not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val hidden = value as Set<String>
                viewModel._uiState.update { state ->
                    state.copy(rows = state.rows.map { row ->
                        var updated = row
                        // Some sources are never filtered by the hidden list
                        if (!HIDDEN_EXEMPT_SOURCES.contains(row.source)) {
                            val filtered = filterHidden(row.items, hidden)
                            // Comparing sizes tells whether anything was removed: 10 items with 2
                            // hidden leave 8, so the row is copied, while 10 of 10 keeps the
                            // original row.
                            if (filtered.size != row.items.size) {
                                updated = row.copy(items = filtered)
                            }
                        }
                        updated
                    })
                }
            }
            1 -> {
                val scrolling = value as Boolean
                // This only publishes the flag; the rows are left untouched.
                viewModel.verticalScrolling.value = scrolling
            }
            else -> {
                val reactionsRepository = viewModel.reactionsRepository
                // This is read once per emission, outside update, so a retried update reuses the
                // same ids.
                val badIds = reactionsRepository.badRecommendationIds()
                viewModel._uiState.update { state ->
                    state.copy(rows = state.rows.map { row ->
                        val filtered = if (isRecommendationFeed(row.source, row.sourceId)) {
                            filterHidden(row.items, badIds)
                        } else {
                            // Reaction listings only keep titles that still carry that reaction
                            val listing = reactionListingValue(row.source, row.sourceId)
                            // A row that is not a reaction listing, or whose listing yields null
                            // ids, keeps all its items.
                            val ids = if (listing != null) reactionsRepository.titleReactionIds(listing) else null
                            if (ids != null) filterToIds(row.items, ids) else row.items
                        }
                        if (filtered.size != row.items.size) row.copy(items = filtered) else row
                    })
                }
            }
        }
    }
}
