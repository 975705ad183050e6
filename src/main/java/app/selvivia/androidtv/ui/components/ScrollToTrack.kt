/*
 * Jumps the track list straight to the target row, without animation, whenever visible; when
 * hidden it does nothing.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState

/**
 * Scrolls [rightListState] to [targetTrackIndex] when [visible].
 */
private suspend fun ScrollToTrack(
    visible: Boolean,
    rightListState: LazyListState,
    targetTrackIndex: Int,
) {
    if (visible) {
        rightListState.scrollToItem(index = targetTrackIndex)
    }
}
