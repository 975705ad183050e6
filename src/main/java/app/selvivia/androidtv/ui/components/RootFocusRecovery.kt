/*
 * Requests focus on the root FocusRequester one frame after being called, but only when no modal
 * is open. If that request does not throw, it clears ScreenTracker's pending-recovery flags,
 * provided the epoch matches. An IllegalStateException is ignored silently, and an
 * IllegalArgumentException is logged.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Stack
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.ScreenTracker
import kotlin.coroutines.coroutineContext

suspend fun recoverRootFocus(
    anyModalOpen: Boolean,
    focusRequester: FocusRequester,
    recoveryEpoch: Int
) {
    // If a modal is open, the modal owns focus.
    if (anyModalOpen) return

    // Wait one frame before requesting focus.
    val normalFrameClock = Stack.getMonotonicFrameClock(coroutineContext)
    normalFrameClock.withFrameNanos { }

    try {
        focusRequester.requestFocus()

        // On an epoch mismatch the flags stay set, so only the call whose epoch equals
        // recoveryRequestedAtEpoch clears them.
        if (ScreenTracker.recoveryPending && recoveryEpoch == ScreenTracker.recoveryRequestedAtEpoch) {
            ScreenTracker.recoveryPending = false
            ScreenTracker.recreatePosted = false
        }
    } catch (_: IllegalStateException) {
        // Focus requester is not attached/current.
    } catch (e: IllegalArgumentException) {
        AppLog.logError(
            "root focus reacquisition failed: ${e.message}",
            "PlayerFocus"
        )
    }
}
