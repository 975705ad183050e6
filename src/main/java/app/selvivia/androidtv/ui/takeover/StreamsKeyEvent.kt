/*
 * Routes Streams takeover keys between the horizontal glide controller and the two focus columns
 * tracked in StreamsFocusBook. Glide gets the first chance at each key while the list column is
 * focused. After that, only key-down presses of the two edge keys are handled, and both are
 * reported as consumed in either column, even when nothing moves.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import app.selvivia.androidtv.ui.focus.HorizontalGlideController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Key-event handler for the Streams takeover.
 * The start/end edge keys move focus between the stream list and the filter rail.
 */
internal fun streamsKeyEvent(
    event: KeyEvent,
    book: StreamsFocusBook,
    glide: HorizontalGlideController,
    startEdgeKey: Key,
    scope: CoroutineScope,
    endEdgeKey: Key,
    filterItems: List<String?>,
    selectedFilterIndex: Int,
    onRefresh: (() -> Unit)?,
    filterListState: LazyListState,
    refreshRequester: FocusRequester,
    filterRequesters: MutableList<FocusRequester>,
    selectedFilter: MutableState<String?>,
    pendingFilter: MutableState<String?>,
    listFocusRequestId: MutableIntState
): Boolean {
    // Glide sees every event type here, before the key-down check below, so it also receives
    // key-up events.
    if (book.column == StreamsColumn.LIST && glide.onKeyEvent(event)) return true
    if (event.type != KeyEventType.KeyDown) return false
    when (event.key) {
        startEdgeKey -> {
            if (book.column == StreamsColumn.LIST) {
                scope.launch {
                    // Focus moves asynchronously, and the applied filter's index is passed rather
                    // than book.filterIndex.
                    focusFilter(
                        book,
                        onRefresh,
                        filterListState,
                        filterItems,
                        refreshRequester,
                        filterRequesters,
                        selectedFilterIndex
                    )
                }
            }
            return true
        }
        endEdgeKey -> {
            if (book.column == StreamsColumn.FILTERS) {
                if (!book.refreshFocused) {
                    val count = filterItems.size
                    // Guards a stale index: a filterIndex of 4 with three filter items applies
                    // nothing but still requests list focus.
                    if (book.filterIndex in 0 until count) {
                        val target = filterItems[book.filterIndex]
                        selectedFilter.value = target
                        pendingFilter.value = target
                    }
                }
                // Bumped even when Refresh is focused, so leaving Refresh requests list focus
                // without changing the filter.
                listFocusRequestId.intValue += 1
            }
            return true
        }
        else -> return false
    }
}
