/*
 * Wraps a State<Any?> in a reader chosen by variant: most variants read a number as Float, 1 and 2
 * read an Offset, and 7 reports whether the number is positive.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import app.selvivia.androidtv.ui.shell.DRAWER_WIDTH_CLOSED
import app.selvivia.androidtv.ui.shell.DRAWER_WIDTH_OPEN

internal fun GridScreenStateReader(variant: Int, state: State<Any?>): () -> Any? =
    when (variant) {
        // Casts happen when the reader is called, so a value of the wrong type fails then rather
        // than here.
        0, 3, 4, 5, 6, 8, 9, 10, 11 -> { { (state.value as Number).toFloat() } }
        1 -> { { state.value as Offset } }
        2 -> { { state.value as Offset } }
        // Values outside 0–11 read a drawer width as a fraction: a width halfway between the two
        // constants gives 0.5, and widths past either end clamp to 0 or 1.
        7 -> { { (state.value as Number).toFloat() > 0f } }
        else -> {
            {
                // 0 → closed, 1 → open.
                val width = state.value as Dp
                ((width - DRAWER_WIDTH_CLOSED) / (DRAWER_WIDTH_OPEN - DRAWER_WIDTH_CLOSED))
                    .coerceIn(0f, 1f)
            }
        }
    }
