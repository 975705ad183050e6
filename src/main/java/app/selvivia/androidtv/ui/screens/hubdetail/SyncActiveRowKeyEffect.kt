package app.selvivia.androidtv.ui.screens.hubdetail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Keep [activeRowKey] in sync with [activeRowIndex] after the user navigates vertically.
 */
internal class SyncActiveRowKeyEffect(
    private val rows: List<HubDetailRowState>,
    private val activeRowIndex: MutableIntState,
    private val activeRowKey: MutableState<String?>,
) {
    fun run() {
        // An out-of-range index leaves the key unchanged.
        val row = rows.getOrNull(activeRowIndex.intValue) ?: return
        val key = row.rowKey
        // A null rowKey never clears the saved key, so the last known key is kept.
        if (key != null) activeRowKey.value = key
    }
}
