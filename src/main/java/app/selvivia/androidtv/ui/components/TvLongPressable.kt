package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** D-pad centre, Enter and numpad Enter select the focused item. */
fun isSelectKey(key: Key): Boolean =
    key == Key.DirectionCenter || key == Key.Enter || key == Key.NumPadEnter

/**
 * Select held for 500 ms fires [onLongPress] (see [tvLongPressJob]) and its release is swallowed;
 * released earlier, it clicks. Source-level form of the modifier rendered in ContextMenuLambda0
 * (classId 0) with the key handler of TvLongPressKeyHandler (classId 0).
 */
fun Modifier.tvLongPressable(onLongPress: () -> Unit, onClick: () -> Unit): Modifier = composed {
    val pressJob = remember { mutableStateOf<Job?>(null) }
    val longPressTriggered = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val longPress by rememberUpdatedState(onLongPress)
    val click by rememberUpdatedState(onClick)
    onFocusChanged {
        // Losing focus mid-press drops the pending long press, so it cannot fire elsewhere.
        if (!it.isFocused) {
            pressJob.value?.cancel()
            pressJob.value = null
            longPressTriggered.value = false
        }
    }.onPreviewKeyEvent { event ->
        if (!isSelectKey(event.key)) return@onPreviewKeyEvent false
        when (event.type) {
            KeyEventType.KeyDown -> {
                // Only a fresh key-down arms the press: auto-repeats (of this press, or of a key held
                // since before this element had focus, as a long press that opened its page) start no job.
                if (event.nativeKeyEvent.repeatCount == 0 && pressJob.value == null && !longPressTriggered.value) {
                    pressJob.value = scope.launch { tvLongPressJob(longPress, longPressTriggered, pressJob) }
                }
                true
            }
            KeyEventType.KeyUp -> {
                val job = pressJob.value
                if (!longPressTriggered.value && job != null && job.isActive) {
                    job.cancel()
                    click()
                }
                pressJob.value = null
                longPressTriggered.value = false
                true
            }
            else -> false
        }
    }
}
