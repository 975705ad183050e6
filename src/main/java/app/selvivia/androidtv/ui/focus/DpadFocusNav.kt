package app.selvivia.androidtv.ui.focus

import androidx.compose.foundation.focusable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Horizontal focus-jump for a horizontally-scrolling row. Returns true when a
 * DIRECTION_LEFT/RIGHT key-DOWN was consumed (jumped to the neighbour) — the
 * caller returns it straight from `onKeyEvent`. In RTL the two keys are
 * mirrored. A step past the last item is consumed without moving. The
 * neighbour is focused with a plain [FocusRequester.requestFocus]; if its
 * requester isn't attached yet, the row is scrolled to it instead.
 */
fun dpadHorizontalFocusMove(
    event: KeyEvent,
    rtl: Boolean,
    index: Int,
    itemCount: Int,
    focusRequesters: List<FocusRequester>,
    listState: androidx.compose.foundation.lazy.LazyListState,
    scope: CoroutineScope,
    gate: DpadRepeatGate?,
): Boolean {
    // Only key-down moves focus; key-up and other key types are never consumed here.
    if (event.type != KeyEventType.KeyDown) return false
    val backward = if (rtl) Key.DirectionRight else Key.DirectionLeft
    val forward = if (rtl) Key.DirectionLeft else Key.DirectionRight
    val target = when (event.key) {
        backward -> index - 1
        forward -> index + 1
        else -> return false
    }
    // A step before the first item is not consumed, so the caller's onKeyEvent lets focus leave
    // the row.
    if (target < 0) return false
    // Past the last item the key is swallowed, so focus never escapes the row's trailing end.
    if (target >= itemCount) return true
    // Swallow held repeats that the gate throttles (80ms window).
    if (gate != null && gate.drop(event, 80L)) return true
    // If the requester list is shorter than itemCount, the key passes through unconsumed.
    val requester = focusRequesters.getOrNull(target) ?: return false
    try {
        requester.requestFocus()
    } catch (e: IllegalStateException) {
        // The target's FocusRequester isn't attached to a layout node yet
        // (item not composed): scroll it into view instead.
        scope.launch {
            listState.scrollToItem(target)
        }
    }
    // Consumed even when it only scrolls, so default focus search does not also move focus.
    return true
}

/**
 * Gated horizontal D-PAD repeat for hand-rolled rows: returns true when a
 * DirectionLeft/Right key-down should be swallowed because [gate] throttles
 * it (80ms window).
 */
fun dropGatedHorizontalRepeat(event: KeyEvent, gate: DpadRepeatGate): Boolean {
    if (event.type != KeyEventType.KeyDown) return false
    if (event.key != Key.DirectionLeft && event.key != Key.DirectionRight) return false
    return gate.drop(event, 80L)
}

/**
 * Gated VERTICAL D-PAD repeat for hand-rolled column lists: returns true when
 * a DirectionUp/Down key-down should be swallowed because [gate] throttles it
 * (112ms window).
 */
fun dropGatedVerticalRepeat(event: KeyEvent, gate: DpadRepeatGate): Boolean {
    if (event.type != KeyEventType.KeyDown) return false
    if (event.key != Key.DirectionUp && event.key != Key.DirectionDown) return false
    return gate.drop(event, 112L)
}

/**
 * Pure geometry for the grid neighbour mapping. Returns the flat index one
 * step in [dir] from [index] within a grid of [columns] columns holding
 * [count] items, or null when the move is impossible: off-grid index/axis
 * edges, or a horizontal step past the row ends (a forward step past the last
 * column continues onto the next row only when [wrap] is set).
 */
internal fun gridTargetIndex(
    dir: GridDir,
    index: Int,
    columns: Int,
    count: Int,
    rtl: Boolean,
    wrap: Boolean,
): Int? {
    // Rejecting columns <= 0 here keeps the later index % columns from dividing by zero.
    if (count <= 0 || columns <= 0 || index !in 0 until count) return null
    return when (dir) {
        GridDir.UP -> (index - columns).takeIf { it >= 0 }
        // With columns 4 and count 10, DOWN from 6 gives 10, which is null; UP from 9 gives 5.
        GridDir.DOWN -> (index + columns).takeIf { it < count }
        GridDir.LEFT, GridDir.RIGHT -> {
            // DPAD_LEFT in an RTL grid advances (a row's items read
            // right-to-left); in an LTR grid it retreats.
            val advance = (dir == GridDir.LEFT) == rtl
            val col = index % columns
            when {
                // With columns 4, index 3 is in the last column, so advancing reaches 4 only when
                // wrap is set.
                advance -> (index + 1).takeIf { it < count && (col != columns - 1 || wrap) }
                else -> (index - 1).takeIf { col != 0 }
            }
        }
    }
}
