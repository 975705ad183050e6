/*
 * Handles key presses for a slider row. On key-down, Left lowers and Right raises the shared value
 * by one step, kept inside the range. When the value is already at the bound in the leaving
 * direction, or on Back or Escape, it calls onNavigateLeft instead. Key-up events and other keys
 * return false, so other handlers still see them.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import kotlin.ranges.IntRange
import kotlin.ranges.coerceIn

internal class SettingSliderRowKeyEventHandler(
    private val step: Int,
    private val valueRange: IntRange,
    private val isRtl: Boolean,
    private val onNavigateLeft: (() -> Unit)?,
    private val localValue: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down counts, so one press never moves the value twice.
        if (event.type != KeyEventType.KeyDown) return false
        val key = event.key
        if (key == Key.DirectionLeft) {
            val next = localValue.intValue - step
            val clamped = next.coerceIn(valueRange)
            // An unchanged value after clamping means the row is at its lower bound. For example,
            // value 2 with step 5 in range 0..10 becomes 0, and the next Left press leaves 0
            // unchanged, so it navigates left in LTR.
            if (clamped != localValue.intValue) {
                localValue.intValue = clamped
            } else if (!isRtl && onNavigateLeft != null) {
                // At the lower bound: leave the row instead
                onNavigateLeft.invoke()
            }
            return true
        } else if (key == Key.DirectionRight) {
            val next = localValue.intValue + step
            val clamped = next.coerceIn(valueRange)
            // In RTL the leaving direction is Right, so the upper bound triggers navigation here.
            if (clamped != localValue.intValue) {
                localValue.intValue = clamped
            } else if (isRtl && onNavigateLeft != null) {
                // At the upper bound in RTL: leave the row instead
                onNavigateLeft.invoke()
            }
            return true
        } else if (key == Key.Back || key == Key.Escape) {
            if (onNavigateLeft != null) {
                onNavigateLeft.invoke()
            }
            return true
        }
        return false
    }
}
