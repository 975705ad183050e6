package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/**
 * Waits one frame, then moves initial focus to the language picker. Programmatic focus may
 * land on a node not yet attached to the window; the request then throws
 * `IllegalStateException`, which is ignored instead of crashing the screen.
 */
internal suspend fun requestLanguageFocus(languageFocus: FocusRequester) {
    // Suspends until the next frame so the picker's focus node has a chance to attach before focus
    // is requested.
    withFrameNanos { }
    try {
        languageFocus.requestFocus()
    } catch (_: IllegalStateException) {
        // Not attached yet.
    }
}
