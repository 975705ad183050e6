/*
 * Performs the one-time initial focus placement for the Streams takeover, guarded by book.landed.
 * Each call either lands on a list entry and marks the book, or parks focus on the first filter
 * chip. Parking leaves landing open for a later call.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.utils.AppLog

/**
 * Landing logic for the Streams takeover. Once landing is allowed, focus moves to the
 * landing entry of the stream list; until then it is placed on the filter rail.
 */
internal suspend fun landStreamsFocus(
    book: StreamsFocusBook,
    canLand: Boolean,
    refreshRequester: FocusRequester,
    onRefresh: (() -> Unit)?,
    listState: LazyListState,
    entries: List<Any?>,
    latestEntries: MutableState<List<Any?>>,
    latestKeys: MutableState<List<String>>,
    listRequesters: SnapshotStateMap<String, FocusRequester>,
    filterListState: LazyListState,
    filterItems: List<String?>,
    filterRequesters: MutableList<FocusRequester>,
    landingIndex: Int,
    matchedIndex: Int?,
    isLoadingMore: Boolean,
    graceExpired: Boolean,
    focusListEntry: suspend (
        listState: LazyListState,
        latestEntries: State<List<Any?>>,
        latestKeys: State<List<String>>,
        listRequesters: SnapshotStateMap<String, FocusRequester>,
        entryIndex: Int,
    ) -> Unit
) {
    if (book.landed) return
    if (canLand) {
        AppLog.w(
            "StreamPicker",
            "Landing: index=$landingIndex matched=${matchedIndex != null} " +
                "drained=${!isLoadingMore} grace=$graceExpired entries=${entries.size}",
            null
        )
        // Marked before the suspending focus call, so a call arriving meanwhile returns at the
        // guard above.
        book.landed = true
        // getOrNull yields a null key when landingIndex is past the known keys.
        book.entryKey = latestKeys.value.getOrNull(landingIndex)
        focusListEntry(
            listState,
            latestEntries,
            latestKeys,
            listRequesters,
            landingIndex
        )
    } else {
        // Index 0 is passed and book.landed stays false, so a later call with canLand true still
        // moves focus into the list.
        focusFilter(
            book,
            onRefresh,
            filterListState,
            filterItems,
            refreshRequester,
            filterRequesters,
            0
        )
    }
}
