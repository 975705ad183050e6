/*
 * Turns presses of the select key into click and long-press callbacks for the focused item index.
 * The first KeyDown of a press records the focused index in the machine and starts a coroutine
 * that waits the system long-press timeout. KeyUp cancels that coroutine and reports a click only
 * when focus is still on the pressed item and no long press fired. onFocusLost cancels and resets
 * the same state. rememberSelectPress supplies the index getter and callbacks fresh on each
 * composition.
 */
package app.selvivia.androidtv.ui.focus

import android.view.ViewConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import app.selvivia.androidtv.ui.components.isSelectKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SelectPressController(
    val scope: CoroutineScope,
) {
    /**
     * pressedIndex of -1 means no press is in progress; longPressFired stops the same press from
     * also producing a click.
     */
    val machine = SelectPressMachine().apply { pressedIndex = -1 }

    var focusedIndex: () -> Number = { -1 }
    var onClick: (Int) -> Unit = {}
    var onLongPress: (Int) -> Unit = {}

    private var timer: Job? = null

    fun onFocusLost() {
        timer?.cancel()
        timer = null
        machine.pressedIndex = -1
        machine.longPressFired = false
    }

    fun onKeyEvent(event: KeyEvent): Boolean {
        val key = Key(event.nativeKeyEvent.keyCode)
        // Returning false lets keys other than select go on to other handlers.
        if (!isSelectKey(key)) return false

        return when (event.type) {
            KeyEventType.KeyDown -> {
                // Repeat KeyDowns keep the result CONSUME, so they are swallowed without re-arming
                // the timer or changing the pressed index.
                val isRepeat = event.nativeKeyEvent.repeatCount > 0
                val index = focusedIndex().toInt()
                var result = SelectPressStep.CONSUME
                // Only the first down event of a press arms the long-press timer.
                if (!isRepeat) {
                    machine.pressedIndex = index
                    machine.longPressFired = false
                    // With no focused item the press is recorded as -1 and the KeyDown is passed
                    // on as unhandled.
                    result = if (index < 0) SelectPressStep.PASS else SelectPressStep.START_TIMER
                }
                when (result) {
                    SelectPressStep.START_TIMER -> {
                        // Cancelling first keeps at most one pending long-press timer.
                        timer?.cancel()
                        timer = scope.launch {
                            delay(ViewConfiguration.getLongPressTimeout().toLong())
                            // The check skips the callback if the press was cleared or the long
                            // press already fired during the delay.
                            if (machine.pressedIndex >= 0 && !machine.longPressFired) {
                                machine.longPressFired = true
                                onLongPress(machine.pressedIndex)
                            }
                        }
                        true
                    }
                    SelectPressStep.CONSUME -> true
                    else -> false
                }
            }
            KeyEventType.KeyUp -> {
                timer?.cancel()
                timer = null
                val index = focusedIndex().toInt()
                val pressedIndex = machine.pressedIndex
                // A click needs the release on the same item and no long press in between.
                val isClick = pressedIndex >= 0 && index == pressedIndex && !machine.longPressFired
                machine.pressedIndex = -1
                machine.longPressFired = false
                val result = if (isClick) SelectPressStep.CLICK else SelectPressStep.CONSUME
                if (result == SelectPressStep.CLICK) {
                    onClick(index)
                }
                // A select KeyUp is always consumed, even when no matching KeyDown was recorded.
                true
            }
            else -> false
        }
    }
}

/**
 * A [SelectPressController] kept across recompositions; each composition hands it the latest
 * [focusedIndex], [onClick] and [onLongPress].
 */
@Composable
fun rememberSelectPress(
    scope: CoroutineScope,
    focusedIndex: () -> Number,
    onClick: (Int) -> Unit,
    onLongPress: (Int) -> Unit,
): SelectPressController = remember(scope) { SelectPressController(scope) }.also {
    it.focusedIndex = focusedIndex
    it.onClick = onClick
    it.onLongPress = onLongPress
}
