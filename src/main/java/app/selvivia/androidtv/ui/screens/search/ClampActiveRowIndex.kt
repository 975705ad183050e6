/*
 * Clamps the shared active row index into the bounds of rows; an empty list leaves it untouched.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.MutableIntState

internal fun clampActiveRowIndex(rows: List<*>, activeRowIndex: MutableIntState) {
    if (rows.isNotEmpty()) activeRowIndex.intValue = activeRowIndex.intValue.coerceIn(0, rows.lastIndex)
}
