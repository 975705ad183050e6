package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Focus handler for an explore row. Fires the entry's auxiliary `onFocused`
 * callback, tells the caller which row now holds focus, and -- if the row sits
 * near either edge of the visible window of the parent [LazyListState] --
 * scrolls the list to the previous item.
 */
internal class ExploreRowFocusHandler(
    private val entry: ExploreEntry,
    private val onRowFocused: (FocusRequester?) -> Unit,
    private val listState: LazyListState,
    private val index: Int,
    private val rows: List<*>,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        entry.onFocused?.invoke()
        onRowFocused(entry.focusRequester)
        val firstVisible = listState.firstVisibleItemIndex
        val adjacentIdx = when {
            // Two or more rows below the first visible one, last row excluded: firstVisible 3,
            // index 5 scrolls to 4.
            index < rows.lastIndex && index >= firstVisible + 2 ->
                index - 1
            // At or above the top edge; row 0 has no item before it, so it never scrolls.
            index > 0 && index <= firstVisible ->
                index - 1
            else -> null
        }
        if (adjacentIdx != null) scope.launch {
            listState.scrollToItem(adjacentIdx)
        }
    }
}
