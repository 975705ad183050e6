package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableIntState
import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * Per-cell focus callback: records the cell's index in [lastFocusedIndex] AND forwards the
 * focus event to the optional caller-supplied [onItemFocused] callback. Cached via `remember`
 * in the grid cell so the callback stays stable across recompositions.
 */
internal class PosterCellHandler(
    private val index: Int,
    private val onItemFocused: ((Int, MetaPreview) -> Unit)?,
    private val resolved: MetaPreview,
    private val lastFocusedIndex: MutableIntState,
) : (MetaPreview?) -> Unit {
    /**
     * The argument is ignored; the index and resolved preview fixed at construction are reported
     * instead.
     */
    override fun invoke(it: MetaPreview?) {
        lastFocusedIndex.intValue = index
        onItemFocused?.invoke(index, resolved)
    }
}
