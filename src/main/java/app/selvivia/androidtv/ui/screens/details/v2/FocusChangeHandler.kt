/*
 * Records whether a card holds focus and, on each gain of focus while expansion is active,
 * launches runCardFocusEntry in a fresh coroutine. expandJob holds at most one such job, and
 * losing focus cancels and clears it.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FocusChangeHandler(
    val scope: CoroutineScope,
    val focused: MutableState<Boolean>,
    val expandActive: MutableState<Boolean>,
    val expandJob: MutableState<Job?>,
    val entryFocus: TakeoverEntryFocus,
    val fallbackFocus: TakeoverEntryFocus,
    val climbingRef: MutableState<Boolean>,
    val rowActive: MutableState<Boolean>,
    val isExpanded: Boolean,
    val releasing: Boolean,
    val railAtTop: Boolean,
    val playRequester: FocusRequester,
    val episodesRequester: FocusRequester,
    val expandedTab: MutableState<DetailsTab?>,
) : (FocusState) -> Unit {
    /**
     * The old value is read before being overwritten so the two transitions can be told apart; a
     * callback that repeats the same focus state only rewrites the flag.
     */
    override fun invoke(state: FocusState) {
        val wasFocused = focused.value
        focused.value = state.isFocused
        // If expandActive is false, a gain of focus is still recorded in focused, but no entry job
        // starts.
        if (state.isFocused && !wasFocused && expandActive.value) {
            // Focus just entered the card: restart the entry job.
            expandJob.value?.cancel()
            // The previous job is cancelled first so two entry runs never overlap; the focused
            // handle is passed along with the takeover and requester arguments.
            expandJob.value = scope.launch {
                runCardFocusEntry(
                    entryFocus,
                    fallbackFocus,
                    climbingRef,
                    rowActive,
                    isExpanded,
                    releasing,
                    railAtTop,
                    playRequester,
                    episodesRequester,
                    expandedTab,
                    focused,
                )
            }
        } else if (!state.isFocused && wasFocused) {
            // Focus left the card: drop any pending entry job.
            expandJob.value?.cancel()
            // Cleared so the next gain of focus does not cancel a job that has already finished.
            expandJob.value = null
        }
    }
}
