/*
 * Renders one row of a player settings pane, choosing a toggle, select or slider component by the
 * row's type. Each call finds the row's position in the full rows list. That position sets the
 * row's focus edge properties and whether it gets the pane's entry focus requester. Every
 * component receives the entryCount and centralDirectoryOffset of fills. Slider rows also report
 * their focus changes through onHorizontalOwnerChange.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

import app.selvivia.androidtv.ui.components.GlassSelectRow
import app.selvivia.androidtv.ui.components.GlassSliderRow
import app.selvivia.androidtv.ui.components.GlassToggleRow

import okio.internal.EocdRecord

/**
 * Items are looked up by the lazy list index, but focus edges and entry focus use the row's
 * position in rows.
 */
internal class PlayerRowItemContent(
    private val items: List<PlayerPaneRow>,
    private val rows: ArrayList<PlayerPaneRow>,
    private val lastColumn: Boolean,
    private val columnIndex: Int,
    private val entryRequester: FocusRequester,
    private val fills: EocdRecord,
    private val onHorizontalOwnerChange: (PlayerPaneRow, FocusState) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        // indexOf matches by equals and returns the first hit, or -1 when the row is not in rows;
        // a -1 row never gets the entry requester.
        val rowIndex = rows.indexOf(row)
        // Rebuilt only when rowIndex, rows or lastColumn changes, so recompositions of the same
        // row reuse the same edge properties.
        val edgeProperties = remember(rowIndex, rows, lastColumn) {
            PlayerRowEdges(rowIndex, rows, lastColumn)
        }
        val rowModifier = Modifier.focusProperties(edgeProperties)
        // Only the first row of the first column takes the pane's entry focus.
        val requester = entryRequester.takeIf {
            columnIndex == 0 && rowIndex == 0
        }

        when (row) {
            is PlayerPaneRow.Toggle -> GlassToggleRow(
                label = row.label,
                checked = row.checked,
                onToggle = row.onToggle,
                modifier = rowModifier,
                focusRequester = requester,
                description = row.description,
                entryCount = fills.entryCount,
                centralDirectoryOffset = fills.centralDirectoryOffset,
            )
            is PlayerPaneRow.Select -> GlassSelectRow(
                label = row.label,
                selected = row.selected,
                onSelect = row.onSelect,
                modifier = rowModifier,
                focusRequester = requester,
                entryCount = fills.entryCount,
                centralDirectoryOffset = fills.centralDirectoryOffset,
            )
            is PlayerPaneRow.Slider -> Box(
                modifier = Modifier
                    .padding(start = if (row.nested) NESTED_ROW_INDENT else 0.dp)
                    .then(rowModifier)
                    .onFocusChanged { focusState ->
                        onHorizontalOwnerChange(row, focusState)
                    },
            ) {
                // Only slider rows get the nested indent, the onHorizontalOwnerChange callback
                // raised from the wrapping Box, and de-emphasis when unfocused; their label comes
                // from title rather than label.
                GlassSliderRow(
                    label = row.title,
                    value = row.value,
                    onChange = row.onChange,
                    range = row.range,
                    step = row.step,
                    valueLabel = row.valueLabel,
                    valueLabelWidth = row.valueLabelWidth,
                    focusRequester = requester,
                    entryCount = fills.entryCount,
                    centralDirectoryOffset = fills.centralDirectoryOffset,
                    deEmphasizeWhenUnfocused = true,
                )
            }
        }
    }
}
