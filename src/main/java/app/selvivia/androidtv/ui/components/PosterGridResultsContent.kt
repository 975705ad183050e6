/*
 * Turns the poster grid's result settings into one call to ResultsGrid, choosing the card sizing
 * from the landscape flag. Every other argument is passed on unchanged, so callers choose only
 * orientation and never name a sizing themselves.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope

/**
 * Takes the same focus, click, prefetch and watch-history inputs that ResultsGrid takes, so a new
 * ResultsGrid parameter must also be added here and forwarded.
 */
@Composable
fun PosterGridResultsContent(
    items: List<PosterGridItem>,
    gridState: LazyGridState,
    columns: Int,
    landscape: Boolean,
    padding: PaddingValues,
    spacing: Dp,
    showTitles: Boolean,
    showFooter: Boolean,
    fillHeight: Boolean,
    focusIndex: Int,
    itemKey: Any?,
    onItemClick: (PosterGridItem) -> Unit,
    onItemLongClick: ((PosterGridItem) -> Unit)?,
    onPrefetch: (List<PosterGridItem>, String) -> Unit,
    firstItemFocusRequester: FocusRequester?,
    searchFieldFocusRequester: FocusRequester?,
    retainBottomLeftFocusRequester: FocusRequester?,
    onBackFromFirstItem: ((PosterGridItem) -> Unit)?,
    focusable: Boolean,
    coroutineScope: CoroutineScope,
    watchedEntries: Map<WatchHistoryKey, WatchEntry>,
) {
    // The card shape follows the landscape flag: true gives FillCellLandscape and false gives
    // FillCell.
    val sizing = if (landscape) PosterCardSizing.FillCellLandscape else PosterCardSizing.FillCell
    // The single spacing value is passed only as horizontalSpacing, so it never sets the gap
    // between rows.
    ResultsGrid(
        items = items,
        gridState = gridState,
        columns = columns,
        sizing = sizing,
        padding = padding,
        horizontalSpacing = spacing,
        showTitles = showTitles,
        showFooter = showFooter,
        fillHeight = fillHeight,
        focusIndex = focusIndex,
        itemKey = itemKey,
        onItemClick = onItemClick,
        onItemLongClick = onItemLongClick,
        onPrefetch = onPrefetch,
        firstItemFocusRequester = firstItemFocusRequester,
        searchFieldFocusRequester = searchFieldFocusRequester,
        retainBottomLeftFocusRequester = retainBottomLeftFocusRequester,
        onBackFromFirstItem = onBackFromFirstItem,
        focusable = focusable,
        coroutineScope = coroutineScope,
        watchedEntries = watchedEntries,
    )
}
