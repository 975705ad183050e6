package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.utils.AppLog

import kotlinx.coroutines.delay

/**
 * Moves focus off the holder onto the entry control via requestEntryFocus, retrying
 * after each of [ENTRY_FOCUS_RETRY_DELAYS] while [holderFocused] stays true.
 */
internal suspend fun awaitHolderFocus(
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
    holderFocused: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Unlike awaitEntryFocus, this does not wait for window focus or check Explore and the card
    // here; it passes exploreMode and cardExpanded to requestEntryFocus instead.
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
    // The control may not be attached when this first request runs, so
    // re-request a few times; stop early once focus has left the holder.
    for (delayMs in ENTRY_FOCUS_RETRY_DELAYS) {
        delay(delayMs)
        // Once holderFocused is false, focus has left the holder and no further request is made.
        if (!holderFocused.value) break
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
    }
    // Every retry ran and focus still sits on the holder: clear the landing row
    // and make one last request.
    if (holderFocused.value) {
        AppLog.w(
            "DetailsV2",
            "Entry focus retries exhausted; focus still on the holder",
            null,
        )
        // The landing row is cleared before the last request, and that request's result is not
        // checked again.
        returnLandingRow.value = null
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
    }
}
