/*
 * Handles LEFT/RIGHT key-down events by stepping a caller-owned index by a fixed amount inside a
 * range. The new index goes back into shared Compose state. This class only ever sets the moved
 * flag to true and never clears it, so the caller must reset it after reacting.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Moves [currentIndex] by [step] on LEFT / RIGHT key down, clamped to [range], and flags
 * [moved] when the index actually changes. LEFT / RIGHT are always consumed.
 */
internal class DirectionalStepKeyHandler(
    private val step: Int,
    private val range: IntRange,
    private val currentIndex: MutableIntState,
    private val moved: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    /**
     * Only key-down events are acted on. Key-up events return false and keep propagating, even for
     * LEFT/RIGHT.
     */
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionLeft -> {
                // Example: index 2, step 3 and range 0..9 give -1, clamped to 0, so the index
                // becomes 0 and moved is set. At index 0 the target stays 0 and nothing changes.
                val target = (currentIndex.intValue - step).coerceIn(range)
                if (target != currentIndex.intValue) {
                    currentIndex.intValue = target
                    moved.value = true
                }
                // Consumed even when the index is already at the edge, so the key stops here.
                true
            }
            Key.DirectionRight -> {
                // Mirrors the left case. For example, index 8, step 3 and range 0..9 give 11,
                // which is clamped to 9.
                val target = (currentIndex.intValue + step).coerceIn(range)
                if (target != currentIndex.intValue) {
                    currentIndex.intValue = target
                    moved.value = true
                }
                true
            }
            else -> false
        }
    }
}
