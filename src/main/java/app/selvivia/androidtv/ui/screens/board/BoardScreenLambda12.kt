/*
 * Turns a glide direction into a vertical glide limit for the board list. It reads the list's
 * scroll state and layout at call time, not when the object is built. Each classId branch passes
 * the same four values: the direction, whether the list can scroll forward, whether it can scroll
 * backward, and the offset of the last item when that item is visible.
 */
package app.selvivia.androidtv.ui.screens.board

import androidx.compose.foundation.lazy.LazyListState
import app.selvivia.androidtv.ui.focus.GlideDirection
import app.selvivia.androidtv.ui.focus.verticalGlideLimit

/**
 * Computes the vertical glide limit for a direction from the board list's
 * scroll state and the offset of its last item, when that item is visible.
 */
class BoardScreenLambda12(
    val listState: LazyListState,
    val items: kotlin.collections.List<*>,
    val classId: Int
) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST", "USELESS_CAST")
    public override fun invoke(direction: Any?): Any = when (classId) {
        // The offset is null when the item at items.lastIndex is not laid out, or when items is
        // empty, because lastIndex -1 matches no index. For example, with 10 items and visible
        // indices 6 to 9, the offset of item 9 is passed; with visible indices 2 to 5, null is
        // passed.
        0 -> verticalGlideLimit(
            direction as GlideDirection,
            listState.canScrollForward,
            listState.canScrollBackward,
            listState.layoutInfo.visibleItemsInfo.lastOrNull { it.index == items.lastIndex }?.offset,
        )
        1 -> verticalGlideLimit(
            direction as GlideDirection,
            listState.canScrollForward,
            listState.canScrollBackward,
            listState.layoutInfo.visibleItemsInfo.lastOrNull { it.index == items.lastIndex }?.offset,
        )
        2 -> verticalGlideLimit(
            direction as GlideDirection,
            listState.canScrollForward,
            listState.canScrollBackward,
            listState.layoutInfo.visibleItemsInfo.lastOrNull { it.index == items.lastIndex }?.offset,
        )
        else -> verticalGlideLimit(
            direction as GlideDirection,
            listState.canScrollForward,
            listState.canScrollBackward,
            listState.layoutInfo.visibleItemsInfo.lastOrNull { it.index == items.lastIndex }?.offset,
        )
    }
}
