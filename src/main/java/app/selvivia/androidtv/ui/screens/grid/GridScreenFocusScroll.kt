package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

/**
 * Mirrors the view model's focus index (rail for mode 0, section
 * otherwise) into [lastEmittedIndex] and scrolls [listState] to it.
 */
suspend fun syncFocusedScroll(
    mode: Int,
    viewModel: GridScreenViewModel,
    listState: LazyListState,
    lastEmittedIndex: MutableIntState
) {
    val focusIndex = when (mode) {
        0 -> viewModel.railFocusedIndex
        else -> viewModel.sectionFocusedIndex
    }
    // Only a changed index scrolls, so repeated calls with the same focus leave the list where it
    // is.
    if (lastEmittedIndex.intValue != focusIndex) {
        lastEmittedIndex.intValue = focusIndex
        val emittedIndex = lastEmittedIndex.intValue
        // A negative index, e.g. -1, scrolls to the first item.
        val anchor = emittedIndex.coerceAtLeast(0)
        listState.scrollToItem(anchor)
    }
}
