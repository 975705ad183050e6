/*
 * Renders one player-settings row by switching on the PlayerPaneRow case and handing its fields to
 * the matching glass row, along with the optional focus requester and one shared modifier. Slider
 * rows sit inside a Box that indents nested rows and reports the row key with every focus gain or
 * loss, so the caller learns when a slider starts or stops holding focus.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

import app.selvivia.androidtv.ui.components.GlassSelectRow
import app.selvivia.androidtv.ui.components.GlassSliderRow
import app.selvivia.androidtv.ui.components.GlassToggleRow

/**
 * One row of a player-settings column (written from PlayerRowItemContent): toggle, select or
 * slider. A row of the last column keeps focus from leaving it toward the end; a slider row owns
 * the horizontal keys while focused and reports that through [onHorizontalOwner].
 */
@Composable
internal fun PlayerPaneRowItem(
    row: PlayerPaneRow,
    focusRequester: FocusRequester?,
    isLastColumn: Boolean,
    onHorizontalOwner: (String, Boolean) -> Unit,
    colors: TakeoverColors,
) {
    // Only rows of the last column cancel a right move, so pressing right there leaves focus where
    // it is; rows of other columns get the plain Modifier and move right as usual.
    val rowModifier = if (isLastColumn) Modifier.focusProperties { right = FocusRequester.Cancel } else Modifier
    // Toggle and select rows get the right-cancel modifier on the row itself; for a slider it goes
    // on the inner GlassSliderRow, while the outer Box carries the indent and the focus listener.
    when (row) {
        is PlayerPaneRow.Toggle -> GlassToggleRow(
            label = row.label,
            checked = row.checked,
            onToggle = row.onToggle,
            modifier = rowModifier,
            focusRequester = focusRequester,
            description = row.description,
        )
        is PlayerPaneRow.Select -> GlassSelectRow(
            label = row.label,
            selected = row.selected,
            onClick = row.onSelect,
            modifier = rowModifier,
            focusRequester = focusRequester,
        )
        is PlayerPaneRow.Slider -> Box(
            Modifier
                .padding(start = if (row.nested) NESTED_ROW_INDENT else 0.dp)
                .onFocusChanged { onHorizontalOwner(row.key.orEmpty(), it.hasFocus) },
        ) {
            // A row without a range gets a zero-width one at its current value (value 3 gives
            // 3..3), so the slider still has a range holding its value. The Box above reads
            // hasFocus, which stays true while the slider inside is focused, and a missing key is
            // reported as an empty string.
            GlassSliderRow(
                label = row.title,
                value = row.value,
                onChange = row.onChange,
                range = row.range ?: row.value..row.value,
                modifier = rowModifier,
                step = row.step,
                valueLabel = row.valueLabel,
                valueLabelWidth = row.valueLabelWidth,
                focusRequester = focusRequester,
                deEmphasizeWhenUnfocused = true,
            )
        }
    }
}
