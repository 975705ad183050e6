package app.selvivia.androidtv.ui.components

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Key handler for a source row. A `KeyDown` of [forwardKey] calls
 * [onNavigateRight] when [canNavigateRight] is set and is consumed
 * (returning `true`); every other event falls through as `false`.
 */
internal class SourceRowKeyHandler(
    private val canNavigateRight: Boolean,
    private val forwardKey: Key,
    private val onNavigateRight: () -> Unit,
) : (KeyEvent) -> Boolean {
    /**
     * Only KeyDown is consumed. The matching KeyUp, and every key while canNavigateRight is false,
     * falls through to other handlers.
     */
    override fun invoke(event: KeyEvent): Boolean =
        if (canNavigateRight && event.type == KeyEventType.KeyDown && event.key == forwardKey) {
            onNavigateRight()
            true
        } else {
            false
        }
}
