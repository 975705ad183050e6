/*
 * Moves activeRowIndex to the row whose rowKey matches activeRowKey, and does nothing when there
 * are no rows.
 */
package app.selvivia.androidtv.ui.screens.hubdetail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Keep [activeRowIndex] in sync when [activeRowKey] changes.
 */
internal class SyncActiveRowIndexEffect(
    private val rows: List<HubDetailRowState>,
    private val activeRowKey: MutableState<String?>,
    private val activeRowIndex: MutableIntState,
) {
    fun run() {
        if (rows.isEmpty()) return
        val key = activeRowKey.value
        val idx = if (key == null) -1 else rows.indexOfFirst { it.rowKey == key }
        when {
            // The index is written only when it differs, which avoids a state change when it is
            // already correct.
            idx >= 0 -> if (idx != activeRowIndex.intValue) activeRowIndex.intValue = idx
            // With a null or unknown key, an index past the end is clamped: 6 with 4 rows becomes
            // 3.
            activeRowIndex.intValue > rows.lastIndex ->
                activeRowIndex.intValue = rows.lastIndex
        }
    }
}
