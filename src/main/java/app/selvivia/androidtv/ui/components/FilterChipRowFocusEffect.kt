/*
 * A suspend block handed to a coroutine-launched effect; the constructor used fixes its variant,
 * and invoke either returns at once or calls SubtitleTakeoverContentKt.focusFacet with the
 * captured list state, items and SubtitleSource.STYLE.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState

import app.selvivia.androidtv.ui.player.SubtitleSource
import app.selvivia.androidtv.ui.takeover.SubtitleTakeoverContentKt

import kotlinx.coroutines.CoroutineScope

/**
 * Launched effect: variant 0 does nothing, variant 1 moves the focus of the
 * subtitle takeover list to its style facet.
 */
class FilterChipRowFocusEffect private constructor(
    private val variant: Int,
    private val listState: LazyListState,
    private val items: List<*>,
    val initialFocusIndex: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * Selects the focusing variant and stores 0 as initialFocusIndex.
     */
    constructor(listState: LazyListState, items: List<*>) : this(1, listState, items, 0)

    /**
     * Selects the variant whose invoke returns without doing anything.
     */
    constructor(items: List<*>, initialFocusIndex: Int, listState: LazyListState) :
        this(0, listState, items, initialFocusIndex)

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        when (variant) {
            0 -> Unit
            else -> SubtitleTakeoverContentKt.focusFacet(listState, items, SubtitleSource.STYLE)
        }
    }
}
