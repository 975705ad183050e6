package app.selvivia.androidtv.ui.components

import kotlinx.coroutines.flow.FlowCollector

/** Reports the visible items plus [readahead] items on each side, clamped to the bounds of [items]. */
class PosterGridVisibleItemsCollector(
    private val items: List<PosterGridItem>,
    private val readahead: Int,
    private val onVisibleItemsChanged: (List<PosterGridItem>, String?) -> Unit,
    private val appLocaleTag: String?,
) : FlowCollector<IntRange> {

    override suspend fun emit(value: IntRange) {
        if (value.isEmpty()) return

        if (items.isEmpty()) return
        // With readahead 5 and visible range 3..10 over 12 items, this reports indices 0..11.
        val startIdx = (value.first - readahead).coerceAtLeast(0)
        val endIdx = (value.last + readahead).coerceAtMost(items.lastIndex)
        // This is false when the visible range lies past the end of items.
        if (startIdx <= endIdx) {
            onVisibleItemsChanged(items.subList(startIdx, endIdx + 1).toList(), appLocaleTag)
        }
    }
}
