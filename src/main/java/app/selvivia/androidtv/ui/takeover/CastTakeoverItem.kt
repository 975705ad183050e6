/*
 * Two item renderers for indexed lists. Each takes its list data and callbacks when built, then
 * draws one entry when invoked with an index. CardGridItem turns a flat index into a place on a
 * grid with a set number of columns, so each credit card knows which edges it sits on.
 * SettingsPickerItem marks the selected option and gives the shared focus requester to a single
 * row.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.ui.components.GlassSelectRow
import app.selvivia.androidtv.ui.screens.settings.PickerOption

/** One card of the cast takeover's credits grid. */
internal class CardGridItem(
    private val cardGrid: List<CreditCard>,
    private val columns: Int,
    private val people: List<FocusRequester>,
    private val cards: List<CreditCard>,
    private val onPersonClick: (CreditCard) -> Unit,
    private val focus: CastFocusBook,
) {
    /**
     * The index must be valid for both cardGrid and people. The edge flags, though, are worked out
     * against cards.lastIndex.
     */
    @Composable
    operator fun invoke(index: Int) {
        val card = cardGrid[index]
        // With 4 columns and cards.lastIndex 9, index 8 is in row 8/4 = 2, which equals 9/4 = 2,
        // so it is a last-row card. Index 9 counts as last column because it is the final card,
        // even though 9 % 4 = 1.
        CreditCardRow(
            card = card,
            focusRequester = people[index],
            isFirstRow = index < columns,
            isLastRow = index / columns == cards.lastIndex / columns,
            isFirstColumn = index % columns == 0,
            isLastColumn = index % columns == columns - 1 || index == cards.lastIndex,
            onClick = remember(card, onPersonClick) { { onPersonClick(card) } },
            onLongClick = remember(index, focus) { creditCardAction(focus, index) },
        )
    }
}

/** One option row of a settings picker; the row at [focusIndex] gets [focusRequester]. */
internal class SettingsPickerItem(
    private val options: List<PickerOption>,
    private val selectedId: String,
    private val onOptionChange: (String) -> Unit,
    private val focusIndex: Int,
    private val focusRequester: FocusRequester,
    private val pickerOpen: MutableState<Boolean>,
) {
    /**
     * Only the row whose index equals focusIndex receives focusRequester. Every other row gets
     * null.
     */
    @Composable
    operator fun invoke(index: Int) {
        val option = options[index]
        // A row shows as selected when its option id matches selectedId. The click action also
        // receives pickerOpen.
        GlassSelectRow(
            label = option.label,
            selected = option.id == selectedId,
            onClick = remember(onOptionChange, option) { settingsPickAction(onOptionChange, option, pickerOpen) },
            focusRequester = if (index == focusIndex) focusRequester else null,
        )
    }
}
