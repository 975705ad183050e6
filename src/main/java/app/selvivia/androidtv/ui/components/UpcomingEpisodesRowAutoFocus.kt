/*
 * Requests focus on a row's first visible item when the row is active, auto-focus is enabled and
 * the row lacks focus, checking focus again after a brief delay.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun autoFocusRow(
    isActive: Boolean,
    shouldAutoFocus: Boolean,
    listState: LazyListState,
    focusRequesters: List<FocusRequester>,
    rowHasFocus: State<Boolean>,
) {
    if (!isActive || !shouldAutoFocus || rowHasFocus.value) return
    // Short pause before checking focus again and requesting it.
    delay(150)
    if (!rowHasFocus.value) {
        val targetIndex = listState.firstVisibleItemIndex
        try {
            // If the index is past the end of the requesters list, getOrNull yields null and no
            // focus request is made.
            focusRequesters.getOrNull(targetIndex)?.requestFocus()
        } catch (_: IllegalStateException) {
            // Item not composed in layout
        }
    }
}
