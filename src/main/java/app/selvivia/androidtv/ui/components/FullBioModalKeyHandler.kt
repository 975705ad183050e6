/*
 * Turns D-pad up and down presses into animated scrolling of a ScrollState and returns true when
 * it consumes a press. Each animation is launched in the supplied coroutine scope, so invoke
 * returns at once and does not wait for the scroll to finish. An integer selector picks the
 * variant. Variant 1 steps 160 pixels with a spring and leaves the key unconsumed at either edge.
 * Any other value steps 100 pixels with animateScrollTo, clamped to the scroll range. Only KeyDown
 * events are acted on.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.animation.core.spring
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FullBioModalKeyHandler(
    private val coroutineScope: CoroutineScope,
    private val scrollState: ScrollState,
    // Selects which key-handling variant this handler runs.
    private val className: Int
) : Function1<KeyEvent, Boolean> {

    /**
     * This shorter constructor takes its arguments in the opposite order and always selects
     * variant 1.
     */
    constructor(scrollState: ScrollState, coroutineScope: CoroutineScope) : this(coroutineScope, scrollState, 1)

    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKey = keyEvent.nativeKeyEvent
        when (className) {
            0 -> {
                // Key-up events return false, so one press and release produces exactly one step.
                if (keyEvent.type != KeyEventType.KeyDown) return false
                val key = Key(nativeKey.keyCode)
                val scrollUp = key == Key.DirectionUp
                if (scrollUp) {
                    coroutineScope.launch {
                        // The target is clamped at the top. For example, value 60 gives target 0
                        // rather than -40.
                        scrollState.animateScrollTo((scrollState.value - 100).coerceAtLeast(0))
                    }
                    return true
                }
                if (key == Key.DirectionDown) {
                    coroutineScope.launch {
                        // The target is clamped at the bottom. For example, value 950 with
                        // maxValue 1000 gives target 1000.
                        scrollState.animateScrollTo((scrollState.value + 100).coerceAtMost(scrollState.maxValue))
                    }
                    return true
                }
                return false
            }
            1 -> {
                if (keyEvent.type != KeyEventType.KeyDown) return false
                val key = Key(nativeKey.keyCode)
                val isKeyDown = key == Key.DirectionDown
                if (isKeyDown) {
                    // At the bottom the press is returned unconsumed and no animation is launched.
                    if (scrollState.value >= scrollState.maxValue) return false
                    coroutineScope.launch {
                        val spring = spring<Float>()
                        scrollState.animateScrollBy(160.0f, spring)
                    }
                    return true
                }
                // Up is consumed only when the content is not already at the top; at value 0 it
                // falls through to false.
                if (key == Key.DirectionUp && scrollState.value > 0) {
                    coroutineScope.launch {
                        val spring = spring<Float>()
                        scrollState.animateScrollBy(-160.0f, spring)
                    }
                    return true
                }
                return false
            }
            else -> {
                // This branch behaves the same as variant 0 and is reached for every selector
                // other than 0 and 1.
                if (keyEvent.type != KeyEventType.KeyDown) return false
                val key = Key(nativeKey.keyCode)
                val scrollUp = key == Key.DirectionUp
                if (scrollUp) {
                    coroutineScope.launch {
                        scrollState.animateScrollTo((scrollState.value - 100).coerceAtLeast(0))
                    }
                    return true
                }
                if (key == Key.DirectionDown) {
                    coroutineScope.launch {
                        scrollState.animateScrollTo((scrollState.value + 100).coerceAtMost(scrollState.maxValue))
                    }
                    return true
                }
                return false
            }
        }
    }
}
