package app.selvivia.androidtv.ui.focus

import android.os.SystemClock
import androidx.compose.ui.input.key.KeyEvent

/**
 * Drops held D-pad repeats that arrive faster than a minimum interval.
 */
class DpadRepeatGate {
    /** Monotonic clock used to time repeats. */
    internal val nowMs: () -> Long = SystemClock::uptimeMillis

    /**
     * The initial key-down never updates this, so repeats are timed from the last admitted repeat.
     */
    private var lastAdmittedMs: Long = 0L

    /** True when [event] is a gated repeat that should be consumed. */
    fun drop(event: KeyEvent, minIntervalMs: Long): Boolean {
        // 0 == initial key-down keypress; >0 == held auto-repeat.
        if (event.nativeKeyEvent.repeatCount == 0) return false
        val now = nowMs()
        // Dropped repeats leave lastAdmittedMs alone. With interval 100 and last 1000, a repeat at
        // 1050 is dropped and one at 1100 is admitted.
        if (now - lastAdmittedMs < minIntervalMs) return true
        lastAdmittedMs = now
        return false
    }
}
