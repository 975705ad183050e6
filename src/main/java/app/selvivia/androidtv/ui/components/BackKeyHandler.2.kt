package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Two-stage BACK used by the results grid when [backScrollsToStart] is enabled.
 *
 * Stage 1 (key DOWN): if the focused cell is past index 0, swallow the event and scroll the
 * grid to the top. If we're already at 0, let BACK pass through.
 *
 * Stage 2 (key UP): if Stage 1 swallowed the DOWN, swallow the UP too — otherwise the UP
 * propagates further up and may still trigger the system back path. If Stage 1 did NOT
 * swallow (i.e. we were already at 0), let UP propagate normally.
 *
 * `backConsumed` is a one-shot handshake between DOWN and UP that crosses recompositions
 * because it's a [MutableState].
 */
internal class BackKeyHandler(
    private val backScrollsToStart: Boolean,
    private val scope: CoroutineScope,
    private val lastFocusedIndex: MutableIntState,
    private val backConsumed: MutableState<Boolean>,
    private val gridState: LazyGridState,
    private val focusRequesters: List<FocusRequester>,
) : (KeyEvent) -> Boolean {
    /**
     * DOWN and UP are paired through backConsumed, so the UP is swallowed only after a DOWN this
     * handler consumed, never on its own.
     */
    override fun invoke(event: KeyEvent): Boolean {
        return when {
            // Skip the handler entirely for grids that opted out of scroll-to-start.
            !backScrollsToStart -> false
            // Back and Escape are handled alike; any other key returns false and leaves
            // backConsumed untouched.
            event.key != Key.Back &&
                event.key != Key.Escape -> false
            // Event types other than KeyDown and KeyUp reach this branch too and always return
            // false.
            event.type != KeyEventType.KeyDown -> {
                // UP path. Swallow only if DOWN reported handling.
                if (event.type == KeyEventType.KeyUp && backConsumed.value) {
                    // Clearing the flag makes it one-shot, so a later UP with no consumed DOWN
                    // still propagates.
                    backConsumed.value = false
                    true
                } else {
                    false
                }
            }
            // KeyDown: stage 1.
            lastFocusedIndex.intValue != 0 -> {
                // Track consumption so the matching UP is also swallowed.
                backConsumed.value = true
                scope.launch {
                    // If item 0 is already laid out, the scroll and the delay are skipped and
                    // focus moves straight to it.
                    val needsScroll = gridState.layoutInfo.visibleItemsInfo.none { it.index == 0 }
                    if (needsScroll) {
                        gridState.scrollToItem(0)
                        // Give the scroll a moment so the focus move targets a realised cell
                        // rather than whatever was realised at the old scroll offset.
                        delay(50)
                    }
                    // An empty requester list moves no focus; any exception from requestFocus is
                    // discarded inside the coroutine.
                    runCatching { focusRequesters.firstOrNull()?.requestFocus() }
                }
                // Returns before the launched scroll runs, so the DOWN counts as consumed straight
                // away.
                true
            }
            else -> {
                // DOWN while already at index 0 — let it pass and reset the handshake.
                backConsumed.value = false
                false
            }
        }
    }
}
