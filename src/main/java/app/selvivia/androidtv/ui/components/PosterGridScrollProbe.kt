package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import kotlin.ranges.IntRange

/** Whether the last visible item is within 10 items of the end of the grid. */
@Composable
fun rememberCanPosterGridLoadMore(
    state: LazyGridState,
): Boolean {
    // Keyed on state so that a new grid state gets its own derivation.
    return remember(state) {
        derivedStateOf {
            val layoutInfo = state.layoutInfo
            val itemCount = layoutInfo.totalItemsCount
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Without the itemCount check, an empty grid would report true, since 0 >= -10. With
            // 100 items, a last visible index of 90 gives true and 89 gives false.
            itemCount > 0 && lastVisible >= itemCount - 10
        }
    }.value
}

/** Index range of the items currently laid out on screen; empty when none are. */
fun posterGridVisibleIndexRange(state: LazyGridState): IntRange {
    val visibleItems = state.layoutInfo.visibleItemsInfo
    return if (visibleItems.isEmpty()) {
        IntRange.EMPTY
    } else {
        visibleItems.first().index..visibleItems.last().index
    }
}

/**
 * Whether the grid is scrolling. Read through `derivedStateOf` so the caller only
 * recomposes when scrolling starts or stops.
 */
@Composable
fun rememberPosterGridIsScrolling(state: LazyGridState): Boolean {
    return remember(state) { derivedStateOf { state.isScrollInProgress } }.value
}
