package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Up/Down between a list's rows and a focus target outside it. [focusedIndex] is 1 while focus is on
 * [upRequester]'s side; [rowIndex] is the row walked within the list.
 */
internal class ListKeyNavigation internal constructor(
    private val backScrollsToStart: Boolean,
    private val upRequester: FocusRequester,
    private val downRequester: FocusRequester,
    private val requesters: List<FocusRequester>,
    private val focusedIndex: MutableIntState,
    private val rowIndex: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // KeyUp and other event types always return false, so only the press changes indices.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionUp ->
                when {
                    // While focus is above the list, Up is left to default focus handling.
                    focusedIndex.intValue == 1 -> false
                    // Consuming the event stops default focus movement; here only rowIndex
                    // changes. The else branch swallows Up on the top row, keeping focus there.
                    rowIndex.intValue > 0 -> {
                        rowIndex.intValue -= 1
                        true
                    }
                    backScrollsToStart -> {
                        // top row: hand focus to the target above the list.
                        focusedIndex.intValue = 1
                        upRequester.requestFocus()
                        true
                    }
                    else -> true
                }
            Key.DirectionDown ->
                when {
                    focusedIndex.intValue == 1 -> {
                        // back from the target above into the list.
                        focusedIndex.intValue = 0
                        downRequester.requestFocus()
                        true
                    }
                    // lastIndex is -1 for empty requesters, so Down never advances. On the last
                    // row, Down goes on to default handling.
                    rowIndex.intValue < requesters.lastIndex -> {
                        rowIndex.intValue += 1
                        true
                    }
                    else -> false
                }
            else -> false
        }
    }
}
