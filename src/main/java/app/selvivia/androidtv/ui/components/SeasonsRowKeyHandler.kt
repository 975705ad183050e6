/*
 * Draws a horizontal row of season pills labelled "S" plus the number, with the pill equal to
 * selectedSeason marked as selected. A click reports its season through onSelectSeason. Only the
 * selected pill takes focusRequester, so focus requests land on the current season.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.focus.dropGatedHorizontalRepeat
import app.selvivia.androidtv.ui.theme.Dimens

// Horizontal D-pad key repeats are filtered through the row's repeat gate.
@Composable
fun SeasonsRow(
    seasons: List<Int>,
    selectedSeason: Int?,
    onSelectSeason: (Int) -> Unit,
    onFocusDown: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester = remember { FocusRequester() },
    onSeasonLongPress: ((Int) -> Unit)? = null,
) {
    // Remembered so the gate keeps its state across key events and recompositions.
    val repeatGate = remember { DpadRepeatGate() }
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.CardGap),
        modifier = modifier.onPreviewKeyEvent { event ->
            dropGatedHorizontalRepeat(event, repeatGate)
        },
    ) {
        // The season number is the key, so seasons must be distinct, because LazyRow rejects
        // duplicate keys.
        items(
            items = seasons,
            key = { it },
        ) { season ->
            val isSelected = season == selectedSeason
            // If selectedSeason is null or missing from seasons, no pill holds the requester.
            PillButton(
                label = "S$season",
                selected = isSelected,
                onClick = { onSelectSeason(season) },
                focusRequester = focusRequester.takeIf { isSelected },
                onFocusDown = onFocusDown,
                onLongClick = onSeasonLongPress?.let { { it(season) } },
            )
        }
    }
}
