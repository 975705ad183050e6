/*
 * Carries out a pending refocus request on the recent-search chip row, falling back to the current
 * keyboard key when no chips are left. It suspends for one frame, so it must run in a coroutine.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

suspend fun nativeSearchChipRefocus(
    pendingChipRefocus: MutableState<Int?>,
    sawKeyEvent: MutableState<Boolean>,
    uiState: MutableState<NativeSearchUiState>,
    leftReturnRegion: MutableState<LeftRegion>,
    keyFocusedIndex: ParcelableSnapshotMutableIntState,
    keyFocusRequesters: List<FocusRequester>,
    chipFocusedIndex: ParcelableSnapshotMutableIntState,
    cameFromChips: MutableState<Boolean>,
    resultsActive: MutableState<Boolean>,
    chipFocusRequesters: List<FocusRequester>,
) {
    // A null pending index means no refocus was requested; clearing it consumes the request so it
    // runs only once.
    val savedIndex = pendingChipRefocus.value ?: return
    pendingChipRefocus.value = null
    sawKeyEvent.value = false
    val chips = uiState.value.recentSearches
    if (chips.isEmpty()) {
        leftReturnRegion.value = LeftRegion.KEYBOARD
        focusKey(keyFocusedIndex.intValue, keyFocusRequesters)
        return
    }
    // Clamps the saved index to the current chips, e.g. saved 5 with 3 chips focuses index 2.
    val idx = savedIndex.coerceIn(0, chips.lastIndex)
    chipFocusedIndex.intValue = idx
    cameFromChips.value = true
    resultsActive.value = false
    // Wait one frame so the chip row is composed before requesting focus.
    withFrameNanos { }
    // getOrNull and runCatching make a missing or unattached requester skip focus silently instead
    // of throwing.
    runCatching { chipFocusRequesters.getOrNull(idx)?.requestFocus() }
}
