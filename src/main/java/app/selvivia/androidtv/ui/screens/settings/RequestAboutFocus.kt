package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester

/**
 * Moves initial focus to the About pane. Programmatic focus may land on a node not yet
 * attached to the window; the request then throws `IllegalStateException`, which is ignored
 * so initial focus never crashes the screen.
 */
internal suspend fun requestAboutFocus(aboutFocus: FocusRequester) {
    // Requests focus immediately, with no frame wait; a failure is swallowed and never retried.
    try {
        aboutFocus.requestFocus()
    } catch (_: IllegalStateException) {
        // Not attached yet.
    }
}
