package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.focus.GridDir
import app.selvivia.androidtv.ui.focus.SelectPressController
import app.selvivia.androidtv.ui.focus.gridTargetIndex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Key handler for the results grid: SELECT goes to [selectPress]; D-pad arrows move focus to the
 * cell given by [gridTargetIndex], or off the grid edge to [upFocusTarget] / [leftFocusTarget].
 * Held keys are throttled by [repeatGate]. If the target cell's [FocusRequester] is not attached,
 * it scrolls there and requests focus from a coroutine.
 */
internal class ResultsGridKeyHandler(
    private val selectPress: SelectPressController,
    private val columns: Int,
    private val items: List<*>,
    private val isRtl: Boolean,
    private val repeatGate: DpadRepeatGate,
    private val focusRequesters: List<FocusRequester>,
    private val scope: CoroutineScope,
    private val upFocusTarget: FocusRequester?,
    private val leftFocusTarget: FocusRequester?,
    private val lastFocusedIndex: MutableIntState,
    private val gridState: LazyGridState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        val requesters = focusRequesters

        // SELECT events are handled by the select-press controller.
        if (selectPress.onKeyEvent(event)) return true

        // Only key-down events are handled here.
        if (event.type != KeyEventType.KeyDown) return false
        // Only arrow keys are consumed here. Any other key returns false and goes on to other
        // handlers.
        val dir =
            when (Key(native.keyCode)) {
                Key.DirectionUp -> GridDir.UP
                Key.DirectionDown -> GridDir.DOWN
                Key.DirectionLeft -> GridDir.LEFT
                Key.DirectionRight -> GridDir.RIGHT
                else -> return false
            }
        // The last focused index is the origin of the move. A null result means the move leaves
        // the grid.
        val target =
            gridTargetIndex(
                dir,
                lastFocusedIndex.intValue,
                columns,
                items.size,
                isRtl,
                true,
            )
        if (target != null) {
            // Vertical moves use a longer repeat interval than horizontal ones.
            val repeatMs = if (dir == GridDir.UP || dir == GridDir.DOWN) 112L else 80L
            // A throttled repeat still returns true, so it is consumed and not passed to other
            // handlers.
            if (repeatGate.drop(event, repeatMs)) return true
            // If the target cell is not attached yet, scroll to it and focus it afterwards.
            try {
                // An off-screen cell's requester is not attached and throws IllegalStateException.
                requesters[target].requestFocus()
            } catch (e: IllegalStateException) {
                // scrollToItem suspends, so it runs in scope instead of inside the key callback.
                scope.launch { scrollAndFocus(gridState, target, requesters) }
            }
        } else {
            // Off the grid edge: UP goes to the up target, LEFT to the left target.
            val spill =
                when (dir) {
                    GridDir.UP -> upFocusTarget
                    GridDir.LEFT -> leftFocusTarget
                    GridDir.DOWN, GridDir.RIGHT -> null
                }
            if (spill != null) {
                runCatching { spill.requestFocus() }
            }
        }
        // Every arrow key is consumed, even DOWN or RIGHT at an edge with no spill target, so
        // focus stays on the grid.
        return true
    }
}
