/*
 * Tracks focus changes on the trampoline host and keeps a shared focused flag and a shared job
 * slot up to date. Gaining focus cancels any job in the slot and launches retryFocusRequest in the
 * given scope. Losing focus cancels that job and empties the slot. Only real transitions act, so a
 * repeated callback with an unchanged state does nothing.
 */
package app.selvivia.androidtv.ui.focus

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * onFocusChanged callback installed on the trampoline host. Starts the retry loop
 * when focus lands here and cancels it when focus leaves.
 */
internal class FocusTrampolineFocusHandler(
    private val scope: CoroutineScope,
    private val isFocused: MutableState<Boolean>,
    private val focusJob: MutableState<Job?>,
    private val requester: FocusRequester,
    private val retryUntilFocused: Boolean,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        // The old value is read before it is overwritten, so each branch below runs only on an
        // actual change.
        val wasFocused = isFocused.value
        // This is set before the launch, so retryFocusRequest, which polls this same state, sees
        // the host as focused.
        isFocused.value = state.isFocused
        if (state.isFocused && !wasFocused) {
            focusJob.value?.cancel()
            focusJob.value = scope.launch {
                retryFocusRequest(
                    isFocused = isFocused,
                    requester = requester,
                    retryUntilFocused = retryUntilFocused,
                )
            }
        } else if (!state.isFocused && wasFocused) {
            focusJob.value?.cancel()
            focusJob.value = null
        }
    }
}
