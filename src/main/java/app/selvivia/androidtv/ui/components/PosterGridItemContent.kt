/*
 * Renders one poster cell of a lazy grid. The item is swapped for its override when one exists,
 * and each focus event records the cell's index in the shared lastFocusedIndex. Each cell gets its
 * own focus requester, looked up by index.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.stremio.MetaPreview

internal class PosterGridItemContent(
    private val items: List<MetaPreview>,
    private val lastFocusedIndex: MutableIntState,
    private val onItemFocused: ((Int, MetaPreview) -> Unit)?,
    private val focusRequesters: List<FocusRequester>,
    private val entryFocusRequester: FocusRequester?,
    private val sizing: PosterCardSizing,
    private val itemBadgeLabel: ((MetaPreview) -> String?)?,
    private val metaOverrides: Map<String, MetaPreview>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must lie within items, or the lookup throws.
        val resolved = resolvedMeta(metaOverrides, items[index])
        // Keyed on resolved too, so a changed override for this cell yields a fresh handler that
        // carries the new meta.
        val onFocus =
            remember(lastFocusedIndex, index, onItemFocused, resolved) {
                PosterCellHandler(index, onItemFocused, resolved, lastFocusedIndex)
            }
        // Only index 0 gets entryFocusRequester as its initial focus target. Cells past the end of
        // focusRequesters get null.
        PosterCard(
            preview = resolved,
            onFocused = onFocus,
            focusRequester = focusRequesters.getOrNull(index),
            initialFocusRequester = if (index == 0) entryFocusRequester else null,
            sizing = sizing,
            badgeLabel = itemBadgeLabel?.invoke(resolved),
            focusedScale = 1.05f,
        )
    }
}
