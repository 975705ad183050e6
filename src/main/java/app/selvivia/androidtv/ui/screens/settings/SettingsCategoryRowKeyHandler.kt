/*
 * Turns key events on a settings category row into click, move and long-click actions. A key-down
 * of the forward key runs the click, and that is the only case that consumes the event. Select
 * keys start a delayed long-click job on key-down and cancel it on key-up. The job is kept in
 * state owned by the caller, so repeated key-downs start only one job.
 */
package app.selvivia.androidtv.ui.screens.settings

import android.view.ViewConfiguration
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class SettingsCategoryRowKeyHandler(
    private val forwardKey: Key,
    private val category: SettingsCategory,
    private val onClick: () -> Unit,
    private val isFirst: Boolean,
    private val onMove: ((Int) -> Unit)?,
    private val isLast: Boolean,
    private val onLongClick: (() -> Unit)?,
    private val scope: CoroutineScope,
    private val longPressJob: MutableState<Job?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(evt: KeyEvent): Boolean {
        val nativeKey = evt.nativeKeyEvent
        
        // 1. Forward navigation
        if (
            evt.type == KeyEventType.KeyDown &&
            Key(nativeKey.keyCode) == forwardKey
        ) {
            onClick()
            return true
        }

        // 2. Reorder navigation
        if (evt.type == KeyEventType.KeyDown && Key(nativeKey.keyCode) == Key.DirectionUp) {
            // Up asks to move the row by -1 and down by 1. The move is skipped on the first or
            // last row, or when onMove is null, and the event is never consumed.
            if (!isFirst && onMove != null) onMove(-1)
        } else if (evt.type == KeyEventType.KeyDown && Key(nativeKey.keyCode) == Key.DirectionDown) {
            if (!isLast && onMove != null) onMove(1)
        } else if (onLongClick != null) {
            // 3. Long click handling
            val isSelectKey = Key(nativeKey.keyCode) == Key.Enter ||
                Key(nativeKey.keyCode) == Key.DirectionCenter ||
                Key(nativeKey.keyCode) == Key.NumPadEnter
            if (isSelectKey) {
                if (evt.type == KeyEventType.KeyDown && longPressJob.value == null) {
                    longPressJob.value = scope.launch {
                        // Releasing the key before the system long-press timeout cancels this job,
                        // so onLongClick runs only while the key is held.
                        delay(ViewConfiguration.getLongPressTimeout().toLong())
                        onLongClick()
                    }
                } else if (evt.type == KeyEventType.KeyUp) {
                    longPressJob.value?.cancel()
                    // The slot is cleared only here, so after a long click fires, no new one can
                    // start until the key is released.
                    longPressJob.value = null
                }
            }
        }

        return false
    }
}
