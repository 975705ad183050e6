package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/**
 * Waits two frames so the focus tree has registered its nodes, then requests focus on
 * [requester].
 */
internal suspend fun requestInitialFocus(requester: FocusRequester) {
    // Needs a frame clock in the coroutine context, as in a LaunchedEffect; each call awaits one
    // frame.
    repeat(2) { withFrameNanos { } }
    try {
        requester.requestFocus()
    } catch (_: IllegalStateException) {
        // The requester is not attached to the focus tree; ignore.
    }
}
