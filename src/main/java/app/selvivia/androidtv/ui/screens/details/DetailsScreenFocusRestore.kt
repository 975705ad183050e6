/*
 * Suspend helpers that move focus to the cast/crew row requester after a short delay, each
 * consuming a pending-focus flag. Both read chip mode and UI state, and an early return that keeps
 * the flag lets a later call retry. Focus request failures are swallowed.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend inline fun restoreCastCrewFocus(
    castCrewRowFocusRequester: FocusRequester,
    uiState: State<DetailsUiState>,
    pendingHeldCastRowFocus: MutableState<Boolean>,
    chipMode: MutableState<DetailChipMode>,
) {
    // Leaving the cast/crew chip discards the pending request.
    if (chipMode.value != DetailChipMode.CAST_CREW) {
        pendingHeldCastRowFocus.value = false
        return
    }
    // Keep the pending request while the credits entry is still held.
    if (!pendingHeldCastRowFocus.value || uiState.value.creditsEntryHold) return
    // Cleared before the 50 ms wait, so a repeat call during the wait returns early.
    pendingHeldCastRowFocus.value = false
    delay(50)
    try {
        castCrewRowFocusRequester.requestFocus()
    } catch (_: Exception) {}
}

suspend fun restoreEpisodesFocus(
    castCrewRowFocusRequester: FocusRequester,
    uiState: State<DetailsUiState>,
    episodesFocusPending: MutableState<Boolean>,
    chipMode: MutableState<DetailChipMode>,
) {
    if (!episodesFocusPending.value || chipMode.value != DetailChipMode.EPISODES || uiState.value.allEpisodes.isEmpty()) return
    // Give Episodes layout time to attach.
    delay(100)
    try {
        castCrewRowFocusRequester.requestFocus()
    } catch (_: Exception) {}
    // Cleared even when requestFocus threw.
    episodesFocusPending.value = false
}
