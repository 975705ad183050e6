package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.WindowInfo

import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.utils.AppLog

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * Requests entry focus once the details have loaded.
 *
 *  - First entry (hasSetInitialFocus=false) waits 50ms, then requests the initial
 *    entry focus and sets hasSetInitialFocus=true.
 *  - Later entries (hasSetInitialFocus=true), only when Explore is closed and the card
 *    is collapsed: waits for the window to be focused, calls requestLaneEntryFocus,
 *    then retries after each of [ENTRY_FOCUS_RETRY_DELAYS] until the screen holds focus.
 *  - After all retries exhaust: logs a warning, clears returnLandingRow to null, and
 *    makes a final request with no preferred row.
 */
internal suspend fun awaitEntryFocus(
    uiState: State<DetailsUiState>,
    hasSetInitialFocus: MutableState<Boolean>,
    exploreEntryFocus: TakeoverEntryFocus,
    cardEntryFocus: TakeoverEntryFocus,
    exploreMode: MutableState<DetailsExploreMode>,
    cardExpanded: MutableState<Boolean>,
    canPlay: Boolean,
    showsEpisodeUi: Boolean,
    seriesHasPlayButton: Boolean,
    playButtonFocusRequester: FocusRequester,
    watchlistButtonFocusRequester: FocusRequester,
    returnLandingRow: MutableState<FocusRequester?>,
    windowInfo: WindowInfo,
    screenHasFocus: MutableState<Boolean>,
) {
    // Returns without setting hasSetInitialFocus while loading or before meta exists, so the
    // first-entry branch still runs on a later call.
    if (uiState.value.isLoading || uiState.value.meta == null) return
    if (!hasSetInitialFocus.value) {
        // First entry: wait briefly before requesting initial focus.
        delay(50)
        requestEntryFocus(
            exploreEntryFocus,
            cardEntryFocus,
            exploreMode,
            cardExpanded,
            canPlay,
            showsEpisodeUi,
            seriesHasPlayButton,
            playButtonFocusRequester,
            watchlistButtonFocusRequester,
            returnLandingRow,
        )
        // Set only after the request returns; if the coroutine is cancelled during the 50ms delay,
        // the flag stays false and first entry runs again.
        hasSetInitialFocus.value = true
    } else {
        if (exploreMode.value != DetailsExploreMode.NONE ||
            cardExpanded.value
        ) {
            // Explore or the card is open; leave focus alone.
            return
        }
        // Wait for window focus before grabbing focus.
        snapshotFlow { windowInfo.isWindowFocused }.first { it }

        // First attempt before any timed retry.
        requestLaneEntryFocus(
            canPlay,
            showsEpisodeUi,
            seriesHasPlayButton,
            playButtonFocusRequester,
            watchlistButtonFocusRequester,
            returnLandingRow,
        )
        // Each check happens only after its delay, so the checks fall at running sums of the
        // delays. For example, delays of 100 and 200 give checks at 100ms and 300ms after the
        // first attempt.
        for (delayMs in ENTRY_FOCUS_RETRY_DELAYS) {
            delay(delayMs)
            // Early exit once focus has arrived on the screen.
            if (screenHasFocus.value) break
            requestLaneEntryFocus(
                canPlay,
                showsEpisodeUi,
                seriesHasPlayButton,
                playButtonFocusRequester,
                watchlistButtonFocusRequester,
                returnLandingRow,
            )
        }
        // Retries exhausted without focus: drop the landing row and request again
        // with no preference.
        if (!screenHasFocus.value) {
            AppLog.w(
                "DetailsV2",
                "Return-entry focus retries exhausted; nothing focused",
                null,
            )
            // Cleared before the final request so that request has no preferred row; the null
            // stays in the shared state for later entries.
            returnLandingRow.value = null
            requestLaneEntryFocus(
                canPlay,
                showsEpisodeUi,
                seriesHasPlayButton,
                playButtonFocusRequester,
                watchlistButtonFocusRequester,
                returnLandingRow,
            )
        }
    }
}
