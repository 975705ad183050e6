/*
 * Fills the right column of a lazy list according to the highlighted source. Off yields one off
 * row, and a source with no tracks yields one empty row. Otherwise SubtitleTrackRowItem adds one
 * row per track.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.stremio.Subtitle

/**
 * Off is checked first, so Off shows its row even when tracks exist.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.SubtitleTrackListContent(
    highlightedSource: MutableState<SubtitleSource>,
    rightTracks: List<Subtitle>,
    selectedTrack: Subtitle?,
    onTrackSelected: (Subtitle) -> Unit,
    targetTrackIndex: Int,
    rightFocusRequester: FocusRequester,
    isFocusInRightColumn: MutableState<Boolean>,
    returnFocusToLeftRail: () -> Unit,
) = when {
    // Off and an empty source each show a single placeholder row.
    highlightedSource.value == SubtitleSource.OFF -> {
        item { SubtitleOffEmptyRow() }
    }
    rightTracks.isEmpty() -> {
        item { RegistrationFailedEmptyRow(highlightedSource) }
    }
    else -> {
        // The same list is passed as both subtitles and rightTracks, so the row indices and the
        // last-row check refer to one list.
        SubtitleTrackRowItem(
            subtitles = rightTracks,
            selectedTrack = selectedTrack,
            onTrackSelected = onTrackSelected,
            targetTrackIndex = targetTrackIndex,
            rightFocusRequester = rightFocusRequester,
            rightTracks = rightTracks,
            isFocusInRightColumn = isFocusInRightColumn,
            returnFocusToLeftRail = returnFocusToLeftRail,
        )
    }
}
