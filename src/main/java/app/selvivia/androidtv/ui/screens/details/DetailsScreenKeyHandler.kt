/*
 * Builds key-event callbacks that only observe key-downs and always return false, so the event
 * keeps propagating to the focused controls. The first two cancel a running trailer countdown and
 * differ only in which key set triggers them. The third flags user input and clears a pending
 * value.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import app.selvivia.androidtv.ui.screens.details.v2.LANE_DPAD_KEYS

fun DetailsScreenKeyHandler(
    trailerCountdownRemaining: MutableState<Int?>,
    trailerCountdownCancelled: MutableState<Boolean?>,
): (KeyEvent) -> Boolean = { keyEvent ->
        if (keyEvent.type == KeyEventType.KeyDown && Key(keyEvent.nativeKeyEvent.keyCode) in COUNTDOWN_CANCEL_KEYS) {
            // A countdown is running only while remaining is non-null. When nothing is counting
            // down, cancelled is left untouched.
            if (trailerCountdownRemaining.value != null) {
                trailerCountdownRemaining.value = null
                trailerCountdownCancelled.value = true
            }
        }
        false
    }

fun DetailsScreenV2KeyHandler(
    trailerCountdownRemaining: MutableState<Int?>,
    trailerCountdownCancelled: MutableState<Boolean?>,
): (KeyEvent) -> Boolean = { keyEvent ->
        if (keyEvent.type == KeyEventType.KeyDown && Key(keyEvent.nativeKeyEvent.keyCode) in LANE_DPAD_KEYS) {
            // Same rule as the first handler, triggered by the lane D-pad keys.
            if (trailerCountdownRemaining.value != null) {
                trailerCountdownRemaining.value = null
                trailerCountdownCancelled.value = true
            }
        }
        false
    }

// Any key press raises the flag and clears the pending value.
fun <T> NativeSearchKeyHandler(
    keyPressed: MutableState<Boolean>,
    pendingValue: MutableState<T?>,
): (KeyEvent) -> Boolean = { keyEvent ->
        if (keyEvent.type == KeyEventType.KeyDown) {
            // Key-up events are ignored, so each press is counted once.
            keyPressed.value = true
            pendingValue.value = null
        }
        false
    }
