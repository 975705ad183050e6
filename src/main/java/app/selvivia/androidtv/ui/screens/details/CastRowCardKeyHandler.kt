/*
 * Intercepts key events on a cast card for two D-pad behaviors. When onNavigateLeft is set, the
 * back key on index 0 triggers it. When onExitDown is set, Down triggers onExitDown. Unset
 * callbacks disable their branch.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/** Key handler of a CastRowCard: back on the first item navigates left, D-pad down exits the row. */
private class CastRowCardKeyHandler(
    private val onNavigateLeft: (() -> Unit)?,
    private val index: Int,
    private val backKey: Key,
    private val onExitDown: (() -> Unit)?,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent
        // The back branch is tested first. Both branches require KeyDown, so KeyUp and other keys
        // return false and pass on to default handling; true consumes the event.
        val handled =
            if (onNavigateLeft != null && index == 0 && Key(nativeKeyEvent.keyCode) == backKey &&
                keyEvent.type == KeyEventType.KeyDown
            ) {
                onNavigateLeft()
                true
            } else if (onExitDown != null && Key(nativeKeyEvent.keyCode) == Key.DirectionDown &&
                keyEvent.type == KeyEventType.KeyDown
            ) {
                onExitDown()
                true
            } else {
                false
            }
        return handled
    }
}
