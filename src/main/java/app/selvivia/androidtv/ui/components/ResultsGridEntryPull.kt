package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.delay

/**
 * Focus-pull on entry: grab focus for the item at [lastFocusedIndex], but only
 * when [isActive] and [shouldAutoFocus] hold and [items] is non-empty. Logs
 * when the pull is gated while active, and the outcome of each pull.
 */
internal suspend fun entryPullFocus(
    items: List<MetaPreview>,
    isActive: Boolean,
    shouldAutoFocus: Boolean,
    gridState: LazyGridState,
    lastFocusedIndex: MutableIntState,
    focusRequesters: List<FocusRequester>,
) {
    // This is logged only while active. An inactive grid returns here without logging.
    if (!isActive || items.isEmpty() || !shouldAutoFocus) {
        if (isActive) {
            AppLog.w(
                "PosterGrid",
                "entry pull gated: items=${items.size} auto=$shouldAutoFocus",
                null,
            )
        }
        return
    }
    val target = lastFocusedIndex.intValue.coerceIn(0, items.lastIndex)
    // If the target card isn't among the visible items, scroll it into view
    // first so the focus request has a node to land on.
    val offscreen = gridState.layoutInfo.visibleItemsInfo.none { it.index == target }
    if (offscreen) {
        gridState.scrollToItem(target)
        // The wait lets the scrolled-in item lay out. An already visible target skips both the
        // scroll and the wait.
        delay(50)
    }
    // A missing requester or a throwing requestFocus both give ok=false.
    val ok = focusRequesters.getOrNull(target)?.let { runCatching { it.requestFocus() }.isSuccess } == true
    AppLog.w("PosterGrid", "entry pull: target=$target offscreen=$offscreen ok=$ok", null)
}
