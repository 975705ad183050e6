package app.selvivia.androidtv.ui.components

import android.os.SystemClock

/**
 * Focus timing state for committing the hero backdrop. Times are [nowMs]
 * readings (uptime milliseconds).
 */
internal class HeroCommitGate {
    /**
     * Uptime is not moved by wall-clock changes.
     */
    val nowMs: () -> Long = { SystemClock.uptimeMillis() }

    var lastId: String? = null

    // Start far in the past; half of Long.MIN_VALUE keeps differences against
    // a clock reading from overflowing.
    var lastChangeMs = Long.MIN_VALUE / 2
    var pendingUntilMs = Long.MIN_VALUE / 2
    var verticalStepMs = Long.MIN_VALUE / 2
}
