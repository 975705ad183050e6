package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/**
 * Moves initial focus to the About pane. Programmatic focus may land on a node not yet
 * attached to the window; the request then throws `IllegalStateException`, which is caught
 * and retried on the next few frames so initial focus never crashes the screen.
 */
internal suspend fun requestAboutFocus(aboutFocus: FocusRequester) {
    // Waits a frame before each attempt; gives up after a few frames if the node never attaches.
    repeat(5) {
        withFrameNanos { }
        try {
            aboutFocus.requestFocus()
            return
        } catch (_: IllegalStateException) {
            // Not attached yet.
        }
    }
}
