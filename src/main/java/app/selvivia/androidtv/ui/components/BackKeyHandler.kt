package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import kotlin.jvm.functions.Function1

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Key handler for BACK / ESCAPE: when [backScrollsToStart] is set and the row
 * is not at its first item, consumes the key press and scrolls the row back
 * to the first item.
 * Returns true if the key event was consumed.
 */
internal class BackKeyHandler(
    private val backScrollsToStart: Boolean,
    private val backScope: CoroutineScope,
    private val lastFocusedIndex: MutableIntState,
    private val backConsumed: MutableState<Boolean>,
    private val listState: LazyListState,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        // With the option off, the handler never consumes a key, so BACK always reaches the
        // parent.
        if (!backScrollsToStart) return false

        val isBackOrEscape = Key(nativeEvent.keyCode) == Key.Back ||
                Key(nativeEvent.keyCode) == Key.Escape
        if (!isBackOrEscape) return false

        return when (event.type) {
            KeyEventType.KeyDown -> {
                // An index of 0 counts as already at the start; any other value means the row has
                // moved.
                if (lastFocusedIndex.intValue != 0) {
                    // Row not at start: absorb key-down and scroll to start
                    backConsumed.value = true
                    // scrollToItem suspends, so it runs in backScope and the key-down is reported
                    // consumed without waiting for the scroll.
                    backScope.launch {
                        lastFocusedIndex.intValue = 0
                        listState.scrollToItem(0)
                    }
                    true
                } else {
                    // Row already at start: allow navigation to parent
                    false
                }
            }
            KeyEventType.KeyUp -> {
                // Only the key-up that pairs with a consumed key-down is swallowed; clearing the
                // flag lets the next press be judged afresh.
                if (backConsumed.value) {
                    // We consumed the DOWN; consume the UP too so parent doesn't see it
                    backConsumed.value = false
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }
}
