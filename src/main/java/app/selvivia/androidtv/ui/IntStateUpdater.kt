package app.selvivia.androidtv.ui

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.IntSize

/**
 * Updaters for a single int state:
 * - class id 0: counts active DisposableEffects
 * - class id 1: stores the line count of a text layout
 * - class id 2/3: stores the measured height
 * - default: stores the given int
 */
class IntStateUpdater(
    private val state: MutableIntState,
    private val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        when (classId) {
            0 -> {
                val scope = p0 as DisposableEffectScope
                state.intValue = state.intValue + 1
                // The count rises when the effect starts and falls when it is disposed, so it
                // tracks the live effects. This branch returns the dispose result instead of Unit.
                return scope.onDispose { state.intValue = state.intValue - 1 }
            }
            1 -> {
                val tr = p0 as TextLayoutResult
                // This is the line count across every paragraph of the layout.
                state.intValue = tr.multiParagraph.lineCount
            }
            2 -> {
                val size = p0 as IntSize
                state.intValue = size.height
            }
            3 -> {
                val size = p0 as IntSize
                state.intValue = size.height
            }
            else -> {
                // Any id other than 0–3 expects an Int, and other types throw here.
                state.intValue = p0 as Int
            }
        }
        return Unit
    }
}
