/*
 * Stops focus leaving the edges of the settings rows: up from the first row, down from the last
 * and toward the end from the last column.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class RowEdgeFocusProperties(
    private val rowIndex: Int,
    private val rows: List<PlayerSettingsRow>,
    private val isLastColumn: Boolean,
) : (FocusProperties) -> Unit {
    override fun invoke(props: FocusProperties) {
        if (rowIndex == 0) props.up = FocusRequester.Cancel
        // With a single row, both up and down are blocked.
        if (rowIndex == rows.lastIndex) props.down = FocusRequester.Cancel
        if (isLastColumn) props.end = FocusRequester.Cancel
    }
}
