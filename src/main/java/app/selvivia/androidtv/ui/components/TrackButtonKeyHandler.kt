package app.selvivia.androidtv.ui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * Consumes D-pad up on key down (calling [onUpPressed]) and, when [blockLeft] is set,
 * every D-pad left event.
 */
internal fun trackButtonKeyHandler(
    onUpPressed: () -> Unit,
    blockLeft: Boolean
): (KeyEvent) -> Boolean = { event: KeyEvent ->
    val nativeEvent = event.nativeKeyEvent
    val consumed = when {
        // Only KeyDown runs the callback; the matching KeyUp falls through and is not consumed.
        Key(nativeEvent.keyCode) == Key.DirectionUp && event.type == KeyEventType.KeyDown -> {
            onUpPressed()
            true
        }

        // Both down and up of left are consumed, so neither reaches later key handling.
        blockLeft && Key(nativeEvent.keyCode) == Key.DirectionLeft -> true
        else -> false
    }
    consumed
}
