/*
 * Supplies the per-index content of the cast LazyRow. For each index it looks up the item, wraps
 * the id-taking callbacks so the card can call them without arguments, and gives the focus
 * requesters only to the card at targetIndex. Unset navigation callbacks and the up requester pass
 * through unchanged.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

/** Item content of the cast LazyRow: one CastRowCard per item. */
private class CastRowItemContent(
    private val items: List<CastRowItem>,
    private val onPersonClick: (Int) -> Unit,
    private val targetIndex: Int,
    private val firstItemFocusRequester: FocusRequester?,
    private val targetItemFocusRequester: FocusRequester?,
    private val itemsList: List<CastRowItem>,
    private val onPersonFocused: (Int) -> Unit,
    private val onNavigateLeft: (() -> Unit)?,
    private val upFocusRequester: FocusRequester?,
    private val onExitDown: (() -> Unit)?,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index comes from the lazy list and must lie within items, or this lookup throws.
        val item = items[index]
        // remember keys on the item and callback, so a new wrapper is made only when either
        // changes; a click on an item with a null id does nothing.
        val onPersonClick = remember(item, onPersonClick) { CastPersonClick(item, onPersonClick) }
        CastRowCard(
            item = item,
            index = index,
            onClick = onPersonClick,
            // Initial focus lands on the target item.
            focusRequester = if (index == targetIndex) firstItemFocusRequester else null,
            // Only the target item carries the target requester.
            targetRequester = if (index == targetIndex) targetItemFocusRequester else null,
            isLastItem = index == itemsList.lastIndex,
            onPersonFocused = remember(item, onPersonFocused) { CastPersonClick(item, onPersonFocused) },
            onNavigateLeft = onNavigateLeft,
            upFocusRequester = upFocusRequester,
            onExitDown = onExitDown,
        )
    }
}
