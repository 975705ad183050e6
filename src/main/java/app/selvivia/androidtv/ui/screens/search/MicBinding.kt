package app.selvivia.androidtv.ui.screens.search

import androidx.compose.ui.input.key.KeyEvent

/**
 * Key interceptor and focus-loss callback for the mic button.
 */
data class MicBinding(
    val enabled: Boolean,
    val onKeyEvent: (KeyEvent) -> Boolean,
    val onFocusLost: () -> Unit,
)
