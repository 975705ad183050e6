/*
 * Built once from the row list, it sizes every array to the row count and each requester list to
 * that row's key count, so rows and tiles are addressed by index. Callers change row and tile
 * directly as focus moves.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.data.AvatarSet

// Per-row scroll states, focus requesters and last focused tile; starts on the row holding the entry key.
class AvatarRowsBook(rows: List<AvatarSet>, entryKey: String) {
    val states: ArrayList<LazyListState> = ArrayList<LazyListState>(rows.size).apply {
        repeat(rows.size) { add(LazyListState(0, 0)) }
    }
    val requesters: ArrayList<ArrayList<FocusRequester>> = ArrayList<ArrayList<FocusRequester>>(rows.size).apply {
        rows.forEach { set ->
            add(ArrayList<FocusRequester>(set.keys.size).apply {
                repeat(set.keys.size) { add(FocusRequester()) }
            })
        }
    }
    val tile: IntArray = IntArray(rows.size)
    /**
     * indexOfFirst returns -1 when no row contains entryKey, and that case falls back to row 0.
     */
    var row: Int = rows.indexOfFirst { entryKey in it.keys }.let { if (it < 0) 0 else it }

    /**
     * This runs after the property initializers, so row is already set, and rows must be non-empty
     * because rows[row] is read. For example, a key at index 4 of row 2 gives row=2 and tile[2]=4,
     * while every other row starts at tile 0.
     */
    init {
        val tileIdx = rows[row].keys.indexOf(entryKey)
        tile[row] = if (tileIdx >= 0) tileIdx else 0
    }
}
