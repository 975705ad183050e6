/*
 * Restores focus inside the streams takeover. With no stream entries it sends focus to the filter
 * recorded in the focus book; otherwise it focuses the booked stream entry within the list of
 * currently active keys.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.takeover.StreamsFocusBook
import app.selvivia.androidtv.ui.takeover.focusFilter
import app.selvivia.androidtv.ui.takeover.focusListEntry

private class MarkSeasonWatchedFocus(
    private val book: StreamsFocusBook,
    private val streamEntries: MutableState<List<Any?>>,
    private val bookedTabIndex: () -> Int,
    private val filtersState: LazyListState,
    private val allVideos: List<Video>,
    private val filterRequester: FocusRequester,
    private val entryKeys: List<String?>,
    private val activeKeys: MutableState<List<String?>>,
    private val streamsListState: LazyListState,
    private val seasonTitles: SnapshotStateMap<Pair<String, Int>, String>,
) {
    /**
     * As an invoke operator, the instance is called like a suspend function.
     */
    suspend operator fun invoke() {
        if (streamEntries.value.isEmpty()) {
            // No stream entries: focus returns to the booked filter.
            focusFilter(
                book = book,
                bookedTabIndex = bookedTabIndex,
                filtersState = filtersState,
                allVideos = allVideos,
                filterRequester = filterRequester,
                entryKeys = entryKeys,
                filterIndex = book.filterIndex,
            )
        } else {
            val currentActive = activeKeys.value
            // The booked key is looked up in the current active keys; when no key is booked, or it
            // is no longer present, the first entry (index 0) gets focus.
            val bookedItem = book.entryKey
                ?.let { currentActive.indexOf(it) }
                ?.takeIf { it >= 0 }
                ?: 0
            focusListEntry(
                streamsListState,
                streamEntries,
                activeKeys,
                seasonTitles,
                bookedItem,
            )
        }
    }
}
