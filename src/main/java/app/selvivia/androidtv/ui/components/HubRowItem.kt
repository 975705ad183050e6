/*
 * Renders one entry of a hub row as a HubCard, building its click and focus callbacks for the item
 * at the given index. The focus callback writes that index into the shared lastFocusedIndex state
 * before notifying the caller. Only the first entry receives the row-level focus requester.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.HubTileShape

// Content of one indexed entry in a hub row's lazy list.
private class HubRowItem(
    private val items: List<HubItem>,
    private val hubType: String,
    private val onItemClick: (HubItem) -> Unit,
    private val onItemFocused: (Int, HubItem) -> Unit,
    private val focusRequesters: List<FocusRequester>,
    private val rowFocusRequester: FocusRequester,
    private val targetFocusIndex: Int,
    private val tileShape: HubTileShape,
    private val lastFocusedIndex: MutableIntState,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items; focusRequesters may be shorter, in which case getOrNull
        // yields a null requester.
        val item = items[index]
        // Keyed on the callback and item, so recomposing with the same pair keeps the same lambda
        // instance.
        val setFocusedOnClick = remember(onItemClick, item) { { onItemClick(item) } }
        val onClick = setFocusedOnClick
        // index is a key too because the lambda stores it in lastFocusedIndex.
        val updateOnItemFocused = remember(index, onItemFocused, item) {
            {
                lastFocusedIndex.intValue = index
                onItemFocused(index, item)
            }
        }
        val updateOnFocus = updateOnItemFocused
        HubCard(
            item = item,
            hubType = hubType,
            onClick = onClick,
            onFocus = updateOnFocus,
            focusRequester = focusRequesters.getOrNull(index),
            rowFocusRequester = if (index == 0) rowFocusRequester else null,
            isTargetItem = index == targetFocusIndex,
            tileShape = tileShape,
        )
    }
}
