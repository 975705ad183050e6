/*
 * Lays out a horizontally scrolling, focus-grouped row with one pill per item, using the caller's
 * modifier and arrangement. The row sends focus entry to the requester. Each pill gets edge focus
 * rules, and it gets the requester only if it is the selected item. The first-item action goes
 * only to the pill at index 0.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties

internal class GlassPillRowLayout(
    private val hasInitialFocus: Boolean,
    private val requester: FocusRequester?,
    private val items: List<String>,
    private val selected: String,
    private val labelOf: (String) -> String,
    private val firstItemAction: (() -> Unit)?,
    private val wrapAround: Boolean,
    private val onSelect: (String) -> Unit,
    private val colorA: Long,
    private val colorB: Long,
) : @Composable (Modifier, Arrangement.Horizontal) -> Unit {
    @Composable
    override fun invoke(rowModifier: Modifier, arrangement: Arrangement.Horizontal) {
        // The remembered scroll state keeps the offset across recompositions. focusGroup lets
        // focus traversal treat the pills as one unit.
        val scrollModifier = rowModifier.horizontalScroll(rememberScrollState())
            // Entering the row hands focus to the requester when initial focus is wanted.
            .focusProperties(remember(hasInitialFocus, requester) { FocusAction(0, hasInitialFocus, requester) })
            .focusGroup()

        Row(
            modifier = scrollModifier,
            horizontalArrangement = arrangement,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            items.forEachIndexed { index, item ->
                val isSelected = item == selected
                val text = labelOf(item)
                // Take items a, b, c with b selected: only b is handed the requester, which focus
                // entry targets when hasInitialFocus holds.
                val itemRequested = if (isSelected) requester else null
                val itemFirstAction = if (index == 0) firstItemAction else null
                // Keyed on index, items and wrapAround, the same rule object is reused until one
                // of them changes.
                val edgeFocus = remember(index, items, wrapAround) { FocusPropertiesLastItem(index, items, wrapAround) }
                val itemModifier = Modifier.focusProperties(edgeFocus)
                val selectAction = remember(item, onSelect) { { onSelect(item) } }
                // Passing isSelected as the flag means clicking the already selected pill does not
                // call onSelect again, while selectAction always calls it.
                val clickAction = remember(isSelected, onSelect, item) { ClickAction(0, onSelect, item, isSelected) }
                GlassPill(
                    text,
                    isSelected,
                    selectAction,
                    clickAction,
                    itemModifier,
                    itemRequested,
                    itemFirstAction,
                    colorA,
                    colorB,
                )
            }
        }
    }
}
