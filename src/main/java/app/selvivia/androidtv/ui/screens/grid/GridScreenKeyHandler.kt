/*
 * Picks one of several key-event and focus callbacks by classId, all sharing one state holder.
 * Key-down handlers (classId 0 and any id above 4) set the holder to true and never consume the
 * event. classId 1 and 4 read that flag to decide whether to consume select or lane D-pad keys.
 * classId 2 and 3 write a lane label into the same holder when focus arrives.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import app.selvivia.androidtv.ui.components.isSelectKey
import app.selvivia.androidtv.ui.screens.board.BoardRow
import app.selvivia.androidtv.ui.screens.details.v2.LANE_DPAD_KEYS

class GridScreenKeyHandler(private val sawKeyEvent: MutableState<Any?>, private val classId: Int) : Function1<Any?, Any?> {

    /**
     * The row argument is not kept; only the state and classId are passed to the primary
     * constructor.
     */
    constructor(row: BoardRow, sawKeyEvent: MutableState<Any?>, classId: Int) : this(sawKeyEvent, classId)

    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                val event = p1 as KeyEvent
                if (event.type == KeyEventType.KeyDown) {
                    sawKeyEvent.value = true
                }
                return false
            }

            1 -> {
                // Consumes the select key only once a key-down was seen here.
                val event = p1 as KeyEvent
                if (!(sawKeyEvent.value as Boolean)) {
                    return false
                }
                if (!isSelectKey(Key(event.nativeKeyEvent.keyCode))) {
                    return false
                }
                // A first select key-down clears the flag and lets the event through. A repeat
                // key-down while the flag is still set is consumed, and so is the key-up, which
                // also clears the flag.
                var consumed = false
                when (event.type) {
                    KeyEventType.KeyUp -> {
                        sawKeyEvent.value = false
                        consumed = true
                    }
                    KeyEventType.KeyDown -> {
                        if (event.nativeKeyEvent.repeatCount <= 0) {
                            sawKeyEvent.value = false
                        } else {
                            consumed = true
                        }
                    }
                }
                return consumed
            }

            2 -> {
                val focusState = p1 as FocusState
                if (focusState.hasFocus) {
                    sawKeyEvent.value = "continue_watching"
                }
                return Unit
            }

            3 -> {
                val focusState = p1 as FocusState
                if (focusState.hasFocus) {
                    sawKeyEvent.value = "upcoming_episodes"
                }
                return Unit
            }

            4 -> {
                val event = p1 as KeyEvent
                // Returns true, consuming the event, only when the flag is set and the key code is
                // one of LANE_DPAD_KEYS.
                return if (!(sawKeyEvent.value as Boolean)) {
                    false
                } else {
                    Key(event.nativeKeyEvent.keyCode) in LANE_DPAD_KEYS
                }
            }

            else -> {
                val event = p1 as KeyEvent
                if (event.type == KeyEventType.KeyDown) {
                    sawKeyEvent.value = true
                }
                return false
            }
        }
    }
}
