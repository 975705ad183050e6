package app.selvivia.androidtv.ui.focus

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.delay

/**
 * Requests focus on [requester] while the trampoline still holds focus, once up front
 * and again after each delay in [RETRY_DELAYS]. Returns as soon as the trampoline
 * loses focus. After a full cycle a warning is logged, and another cycle starts
 * only if [retryUntilFocused] is set.
 */
internal suspend fun retryFocusRequest(
    isFocused: State<Boolean>,
    requester: FocusRequester,
    retryUntilFocused: Boolean,
) {
    var attempt = 0
    while (true) {
        attempt++
        requester.requestFocus()
        val delays = RETRY_DELAYS
        var landed = false
        for (d in delays) {
            delay(d)
            // The trampoline losing focus counts as success, so the loop stops requesting.
            if (!isFocused.value) {
                landed = true
                break
            }
            requester.requestFocus()
        }
        if (landed) return
        if (!isFocused.value) return
        AppLog.w("FocusTrampoline", "Exhausted cycle $attempt, focus still on trampoline", null)
        // Without retryUntilFocused, it gives up after one cycle. With it, it loops until focus
        // leaves or the coroutine is cancelled, which delay observes.
        if (!retryUntilFocused) return
    }
}
