/*
 * Renders one chip of the Streams filter rail by handing a label, a count and three callbacks to
 * SeasonRow. The index picks an addon URL from items, with null meaning all entries. One callback
 * applies the chip's filter and bumps listFocusRequestId. Another records the chip's position in
 * the shared StreamsFocusBook, which streamsKeyEvent later reads, and stages the filter only as
 * pending.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R

@Composable
internal fun LazyItemScope.StreamsFilterItem(
    index: Int,
    items: List<String?>,
    allEntries: List<Any?>,
    loadedAddonUrls: Set<String>,
    countByAddon: Map<String, Int>,
    isLoadingMore: Boolean,
    addonNameByUrl: Map<String, String>,
    selectedFilterIndex: Int,
    filterRequesters: MutableList<FocusRequester>,
    onRefresh: (() -> Unit)?,
    filterItems: List<String?>,
    fills: SeasonRowFills,
    book: StreamsFocusBook,
    refreshHasFocus: MutableState<Boolean>,
    selectedFilter: MutableState<String?>,
    pendingFilter: MutableState<String?>,
    listFocusRequestId: MutableIntState
) {
    val addonUrl: String? = items[index]    // Addon URL of this chip; null for the "All" chip.

    // A loaded addon with no countByAddon entry shows 0; an addon not yet loaded shows an ellipsis
    // only while more are loading.
    val countText = when {
        addonUrl == null -> allEntries.size.toString()
        addonUrl in loadedAddonUrls -> (countByAddon[addonUrl] ?: 0).toString()
        isLoadingMore -> "…"
        else -> "0"
    }
    val label = if (addonUrl == null) {
        stringResource(R.string.player_streams_filter_all)
    }
    else {
        // An unnamed addon falls back to its raw URL.
        addonNameByUrl[addonUrl] ?: addonUrl
    }

    val selected = index == selectedFilterIndex && !refreshHasFocus.value   // Highlighted as the applied filter unless Refresh holds focus.
    // The last-chip flag is set only when onRefresh is null, and the first-chip flag only at index
    // 0.
    SeasonRow(
        label,
        selected,
        false,
        countText,
        filterRequesters[index],
        index == 0,
        onRefresh == null && index == filterItems.lastIndex,
        remember(addonUrl) {
            {
                selectedFilter.value = addonUrl
                pendingFilter.value = addonUrl
                // The counter changes on every call, even when this chip was already the selected
                // filter.
                listFocusRequestId.intValue += 1
            }
        },
        remember { {} },
        remember(book, index, addonUrl) {
            {
                book.column = StreamsColumn.FILTERS
                book.filterIndex = index
                book.refreshFocused = false
                // Cleared along with book.refreshFocused so the selected highlight above returns
                // to this chip.
                refreshHasFocus.value = false
                pendingFilter.value = addonUrl
            }
        },
        fills.selected,
        null
    )
}
