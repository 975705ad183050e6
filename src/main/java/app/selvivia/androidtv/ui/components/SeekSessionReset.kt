package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

/**
 * Resets [seekSession] to 0 after a 550 ms pause.
 *
 * Returns at once without the delay when the session is already 0. `delay` is a cancellable
 * suspension, so cancelling the calling coroutine also skips the reset.
 */
suspend fun resetSeekSessionAfter550(seekSession: MutableIntState) {
    // A zero session needs no reset, so the early return skips the wait entirely.
    if (seekSession.intValue == 0) return
    delay(550L)
    // Reached only after the full 550 ms elapsed without cancellation.
    seekSession.intValue = 0
}

/**
 * Same as [resetSeekSessionAfter550], but waits 1500 ms before the reset.
 */
suspend fun resetSeekSessionAfter1500(seekSession: MutableIntState) {
    if (seekSession.intValue == 0) return
    delay(1500L)
    seekSession.intValue = 0
}
