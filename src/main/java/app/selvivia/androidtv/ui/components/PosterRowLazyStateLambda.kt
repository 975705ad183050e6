package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import kotlin.ranges.IntRange

/** Reads a value derived from a lazy list's state; [kind] selects which one. */
class PosterRowLazyStateLambda(
    private val state: LazyListState,
    private val kind: Int,
) : Function0<Any> {
    override fun invoke(): Any =
        when (kind) {
            0 -> {
                // True once the last visible item is within 10 items of the end.
                val layoutInfo = state.layoutInfo
                val totalItemsCount = layoutInfo.totalItemsCount
                val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                // Example: 50 items with item 40 last visible gives 40 >= 40, true. An empty list
                // is always false, and with fewer than 10 items any visible item qualifies.
                totalItemsCount > 0 && lastVisibleIndex >= totalItemsCount - 10
            }
            1 -> state.layoutInfo.totalItemsCount
            2 -> state.isScrollInProgress
            3 -> {
                val visibleItemsInfo = state.layoutInfo.visibleItemsInfo
                if (visibleItemsInfo.isEmpty()) {
                    IntRange.EMPTY
                } else {
                    // Inclusive range of laid-out indices, e.g. items 3 through 7 give 3..7.
                    IntRange(visibleItemsInfo.first().index, visibleItemsInfo.last().index)
                }
            }
            4 -> state.isScrollInProgress
            else -> state.firstVisibleItemIndex to state.firstVisibleItemScrollOffset
        }
}
