package app.selvivia.androidtv.ui.components

import android.annotation.SuppressLint
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.stremio.MetaPreview
import kotlinx.coroutines.delay

/**
 * Focus coordinator for a results grid:
 *
 *  1. Gate on [contentScrollReady]: the first invocation only marks it
 *     ready and returns without touching scroll or focus.
 *  2. Bail on empty [items].
 *  3. Scroll the clamped [lastFocusedIndex] into view.
 *  4. If [isActive] and [shouldAutoFocus], wait 50 ms, request focus on
 *     the target item and, on success, fire the optional [onItemFocused]
 *     callback with the index and the item.
 */
@SuppressLint("AutoboxingStateCreation")
internal suspend fun focusItemAndNotify(
    items: List<MetaPreview>,
    gridState: LazyGridState,
    isActive: Boolean,
    shouldAutoFocus: Boolean,
    focusRequesters: List<FocusRequester>,
    @Suppress("AutoboxingStateCreation") contentScrollReady: MutableState<Boolean>,
    lastFocusedIndex: MutableIntState,
    onItemFocused: ((Int, MetaPreview) -> Unit)?,
) {
    // The first call only sets the flag and returns, so scrolling and focusing happen only on
    // later calls.
    if (!contentScrollReady.value) {
        contentScrollReady.value = true
        return
    }
    if (items.isEmpty()) return
    // Clamp a possibly stale index into the current list
    val targetIndex = lastFocusedIndex.intValue.coerceIn(0, items.lastIndex)
    // Scrolling happens even when focus is not requested. For example, an index of 12 with 5 items
    // clamps to 4, and -1 clamps to 0.
    gridState.scrollToItem(targetIndex)
    if (!isActive || !shouldAutoFocus) return
    // The pause after scrolling lets the grid lay out the target item before its requester is
    // used.
    delay(50)
    // If there is no requester at targetIndex, or requestFocus throws, the item counts as not
    // focused and the callback is skipped.
    val focused = focusRequesters.getOrNull(targetIndex)
        ?.let { runCatching { it.requestFocus() }.isSuccess }
        ?: false
    if (focused) {
        items.getOrNull(targetIndex)?.let { onItemFocused?.invoke(targetIndex, it) }
    }
}

/**
 * Variant of [focusItemAndNotify] for hosts whose `onItemFocused` callback
 * takes only the index.
 */
@SuppressLint("AutoboxingStateCreation")
internal suspend fun focusItemAndNotifyIndex(
    items: List<MetaPreview>,
    gridState: LazyGridState,
    isActive: Boolean,
    shouldAutoFocus: Boolean,
    focusRequesters: List<FocusRequester>,
    onItemFocused: ((Int) -> Unit)?,
    @Suppress("AutoboxingStateCreation") contentScrollReady: MutableState<Boolean>,
    lastFocusedIndex: MutableIntState,
) {
    // This uses the same first-call gate as focusItemAndNotify: the first call only marks the
    // state ready.
    if (!contentScrollReady.value) {
        contentScrollReady.value = true
        return
    }
    if (items.isEmpty()) return
    val targetIndex = lastFocusedIndex.intValue.coerceIn(0, items.lastIndex)
    gridState.scrollToItem(targetIndex)
    if (!isActive || !shouldAutoFocus) return
    delay(50)
    val focused = focusRequesters.getOrNull(targetIndex)
        ?.let { runCatching { it.requestFocus() }.isSuccess }
        ?: false
    // The callback fires only after a focus request that did not throw.
    if (focused) onItemFocused?.invoke(targetIndex)
}
