package app.selvivia.androidtv.ui.components

import android.util.Log

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.delay

/**
 * Focus recovery for hub rows.
 *
 * If the row is active and should auto-focus but still holds no focus after
 * 150ms, requests focus on the first visible item of the list.
 */
internal suspend fun hubRowFocusRecovery(
    isActive: Boolean,
    shouldAutoFocus: Boolean,
    listState: LazyListState,
    title: String,
    targetFocusIndex: Int,
    items: List<Any>,
    focusRequesters: List<FocusRequester>,
    rowHasFocus: State<Boolean>,
    lastFocusedIndex: MutableIntState,
) {
    if (!isActive || !shouldAutoFocus) return
    if (rowHasFocus.value) return
    // Focus is checked before and after this 150 ms wait, so focus that lands during the wait
    // cancels the recovery.
    delay(150)
    if (rowHasFocus.value) return
    val firstVisible = listState.firstVisibleItemIndex
    Log.w(
        "HubRowFocus",
        "Focus recovery: row='$title' targeting firstVisible=$firstVisible (targetFocusIndex=$targetFocusIndex, lastFocusedIndex=${lastFocusedIndex.intValue}, items.size=${items.size})",
    )
    // requestFocus throws IllegalStateException when the requester is not attached yet; that case
    // is logged instead of propagated.
    try {
        // getOrNull skips the request when the index has no requester, e.g. firstVisible 12 with
        // only 10 requesters.
        focusRequesters.getOrNull(firstVisible)?.requestFocus()
    } catch (_: IllegalStateException) {
        Log.w("HubRowFocus", "Focus recovery failed: FocusRequester not attached for index=$firstVisible")
    }
}

/**
 * Focus recovery for poster rows.
 *
 * If the row is active and should auto-focus but still holds no focus after
 * 150ms, requests focus on the first visible item that lies within [items],
 * falling back to the first visible item index of the list.
 */
internal suspend fun posterRowFocusRecovery(
    isActive: Boolean,
    shouldAutoFocus: Boolean,
    listState: LazyListState,
    title: String,
    targetFocusIndex: Int,
    items: List<Any>,
    focusRequesters: List<FocusRequester>,
    rowHasFocus: State<Boolean>,
    lastFocusedIndex: MutableIntState,
) {
    if (!isActive || !shouldAutoFocus) return
    if (rowHasFocus.value) return
    delay(150)
    if (rowHasFocus.value) return
    // Only visible indexes below items.size qualify; e.g. with 8 items and visible indexes 8 and
    // 9, this falls back to firstVisibleItemIndex.
    val firstVisible = listState.layoutInfo.visibleItemsInfo
        .firstOrNull { it.index < items.size }
        ?.index ?: listState.firstVisibleItemIndex
    Log.w(
        "PosterRowFocus",
        "Focus recovery: row='$title' targeting firstVisible=$firstVisible (targetFocusIndex=$targetFocusIndex, lastFocusedIndex=${lastFocusedIndex.intValue}, items.size=${items.size})",
    )
    try {
        focusRequesters.getOrNull(firstVisible)?.requestFocus()
    } catch (_: IllegalStateException) {
        Log.w("PosterRowFocus", "Focus recovery failed: FocusRequester not attached for index=$firstVisible")
    }
}
