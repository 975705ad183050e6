/*
 * A suspend block run in a coroutine to bring the active row into view. Kinds 0 and 1 scroll the
 * lazy list to that row, and any other kind hands the list, the collections and the row index to
 * focusFacet.
 */
package app.selvivia.androidtv.ui.screens.collection

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

import app.selvivia.androidtv.network.CollectionData
import app.selvivia.androidtv.ui.components.animateScrollToItemSoft
import app.selvivia.androidtv.ui.takeover.focusFacet

import kotlinx.coroutines.CoroutineScope

internal class CollectionScrollEffect(
    private val activeRowIndex: MutableIntState,
    private val listState: LazyListState,
    private val collections: List<CollectionData>,
    private val kind: Int,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0, 1 -> {
                // Scroll the active row into view, clamped to the current list.
                if (collections.isNotEmpty()) {
                    // Clamped because the index can outlive a shorter list; for example, 9 with
                    // five collections scrolls to 4. An empty list skips scrolling, since its
                    // lastIndex would be -1.
                    val safeIndex = activeRowIndex.intValue.coerceIn(0, collections.lastIndex)
                    listState.animateScrollToItemSoft(safeIndex)
                }
            }
            else -> {
                focusFacet(listState, collections, activeRowIndex.intValue)
            }
        }
    }
}
