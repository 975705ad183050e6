/*
 * Skips its first run only by flipping scrollEffectReady to true, so that flag must outlive each
 * run for later calls to scroll. After that, each run clamps activeRowIndex to the row range and
 * animates listState to that item.
 */
package app.selvivia.androidtv.ui.screens.hubdetail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.components.animateScrollToItemSoft

/**
 * Scroll the active hub row into view. Skips first composition.
 */
internal class AnimateActiveRowEffect(
    private val rows: List<HubDetailRowState>,
    private val listState: LazyListState,
    private val scrollEffectReady: MutableState<Boolean>,
    private val activeRowIndex: MutableIntState,
) {
    suspend fun run() {
        if (!scrollEffectReady.value) {
            scrollEffectReady.value = true
            return
        }
        if (rows.isNotEmpty()) {
            // Clamping covers an index left over from a longer list: an index of 7 with 5 rows
            // scrolls to item 4.
            val target = activeRowIndex.intValue.coerceIn(0, rows.lastIndex)
            listState.animateScrollToItemSoft(target)
        }
    }
}
