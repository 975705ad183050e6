/*
 * Restores or recovers D-pad focus on a lazy grid or row when the screen is entered. Both grid
 * functions clamp the saved index into the item range, scroll to it if it is not laid out, pause,
 * then request focus. The row function waits and falls back to the first visible item if nothing
 * has taken focus. Focus failures are swallowed or logged instead of thrown.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.utils.AppLog

import kotlinx.coroutines.delay

/**
 * Optional first-focus restore ([entryRestore] + [shouldAutoFocus] + [lastFocusedIndex]). When the
 * restored cell is not visible yet, scroll to it and wait briefly before calling [FocusRequester.requestFocus].
 */
internal suspend fun restoreGridFocus(
    entryRestore: Boolean,
    shouldAutoFocus: Boolean,
    items: List<*>,
    gridState: LazyGridState,
    lastFocusedIndex: MutableIntState,
    focusRequesters: List<FocusRequester>,
) {
    if (!entryRestore || !shouldAutoFocus || items.isEmpty()) return
    // Clamping keeps a stale index valid after the list shrinks: a saved 12 with 5 items becomes
    // 4.
    val idx = lastFocusedIndex.intValue.coerceIn(0, items.lastIndex)
    val wasVisible = gridState.layoutInfo.visibleItemsInfo.any { it.index == idx }
    if (!wasVisible) {
        gridState.scrollToItem(idx)
        // The pause gives the grid time to compose the cell it scrolled to, so that cell's
        // requester can be attached.
        delay(50)
    }
    // getOrNull skips the request when there are fewer requesters than items, and runCatching
    // swallows a failure from an unattached requester.
    runCatching { focusRequesters.getOrNull(idx)?.requestFocus() }
}
/**
 * Same as [restoreGridFocus].
 */
internal suspend fun restoreGridFocusChecked(
    entryRestore: Boolean,
    shouldAutoFocus: Boolean,
    items: List<*>,
    gridState: LazyGridState,
    lastFocusedIndex: MutableIntState,
    focusRequesters: List<FocusRequester>,
) {
    if (entryRestore && items.isNotEmpty() && shouldAutoFocus) {
        val spacing = HUB_GRID_ITEM_SPACING
        val idx = lastFocusedIndex.intValue.coerceIn(0, items.lastIndex)
        val wasVisible = gridState.layoutInfo.visibleItemsInfo.any { it.index == idx }
        if (!wasVisible) {
            gridState.scrollToItem(idx)
            delay(50)
        }
        runCatching { focusRequesters.getOrNull(idx)?.requestFocus() }
    }
}
/**
 * Recovers lost focus in the row. If [entryRestore] and [shouldAutoFocus] are set and nothing
 * has reported focus after 150 ms, requests focus on the first visible item.
 */
internal suspend fun recoverRowFocus(
    entryRestore: Boolean,
    shouldAutoFocus: Boolean,
    listState: LazyListState,
    targetFocusIndex: Int,
    items: List<*>,
    focusRequesters: List<FocusRequester>,
    focused: MutableState<Boolean>,
    lastFocusedIndex: MutableIntState,
) {
    if (!entryRestore || !shouldAutoFocus || focused.value) return
    // The wait lets the normal focus path run first, so recovery only acts if focus is still
    // unclaimed afterwards.
    delay(150)
    if (!focused.value) {
        // The fallback is whatever item is first on screen, not targetFocusIndex, which is only
        // logged.
        val fallback = listState.firstVisibleItemIndex
        AppLog.w(
            "CWRowFocus",
            "Focus recovery: targeting firstVisible=" +
                "$fallback (targetFocusIndex=$targetFocusIndex, " +
                "lastFocusedIndex=${lastFocusedIndex.intValue}, items.size=${items.size})",
            null,
        )
        // Only IllegalStateException is caught and logged; any other exception from requestFocus
        // propagates.
        try {
            focusRequesters.getOrNull(fallback)?.requestFocus()
        } catch (e: IllegalStateException) {
            AppLog.w(
                "CWRowFocus",
                "Focus recovery failed: FocusRequester not attached for index=$fallback",
                null,
            )
        }
    }
}
