/*
 * Renders a lazy list of rows, each a label surface beside a switch surface, and lets the D-pad
 * reorder rows in place. One remembered key marks the picked-up row. Clicking the label sets or
 * clears that key, and the label's preview key handler reads it to turn UP and DOWN into onMove
 * calls instead of focus moves. The list only reports index pairs and redraws from whatever items
 * it is given next, so a row moves only when the caller reorders items.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * A glass list whose rows can be moved and switched on or off. Selecting a row picks it up (drawn
 * in [accent]/[accentContent]); while it is picked up, UP and DOWN move it through [onMove] and a
 * second select drops it. The switch at a row's end calls [onToggle] with the row's index when
 * [canToggle] allows it. UP from the first row calls [onExitUp]; the end side of a switch leads to
 * [endRequester]. The first row takes [entryRequester].
 */
@Composable
fun <T> GlassReorderList(
    items: List<T>,
    key: (T) -> String,
    label: (T) -> String,
    onMove: (from: Int, to: Int) -> Unit,
    modifier: Modifier = Modifier,
    isEnabled: (T) -> Boolean,
    canToggle: (T) -> Boolean,
    onToggle: (index: Int, enabled: Boolean) -> Unit,
    description: ((T) -> String?)? = null,
    accent: Color,
    accentContent: Color,
    listState: LazyListState,
    contentPadding: PaddingValues,
    entryRequester: FocusRequester,
    onExitUp: () -> Unit,
    endRequester: FocusRequester,
) {
    // Holds the key of the picked-up row, or null when no row is picked up. Tracking the key
    // rather than the index lets the pick-up follow the row to its new place after the caller
    // reorders items. At most one row is picked up at a time.
    var movingKey by remember { mutableStateOf<String?>(null) }
    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(GlassTokens.RowGap),
    ) {
        // The same key gives the lazy list its item identity and marks the moving row, so keys
        // must be unique; LazyColumn rejects duplicates.
        itemsIndexed(items, key = { _, item -> key(item) }) { index, item ->
            val itemKey = key(item)
            val moving = movingKey == itemKey
            Row {
                // Clicking the label drops a picked-up row, or picks this row up and replaces any
                // other picked row. Only this surface filters keys; the switch keeps default focus
                // movement.
                GlassRowSurface(
                    onClick = { movingKey = if (moving) null else itemKey },
                    modifier = Modifier
                        .weight(1f)
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            when (event.key) {
                                Key.DirectionUp -> when {
                                    // Moving up reports the index pair, e.g. the row at 3 gives
                                    // onMove(3, 2). Returning true keeps focus from jumping to the
                                    // row above.
                                    moving && index > 0 -> { onMove(index, index - 1); true }
                                    // From the first row, UP always leaves through onExitUp, even
                                    // while that row is picked up; movingKey is not cleared here.
                                    index == 0 -> { onExitUp(); true }
                                    else -> false
                                }
                                // While a row is picked up, DOWN is always consumed. On the last
                                // row (index 4 of five) no move is reported, so focus cannot leave
                                // the list downward.
                                Key.DirectionDown -> if (moving) {
                                    if (index < items.lastIndex) onMove(index, index + 1)
                                    true
                                } else {
                                    // With nothing picked up, DOWN, and UP below the first row,
                                    // fall through to normal focus movement.
                                    false
                                }
                                else -> false
                            }
                        },
                    focusRequester = if (index == 0) entryRequester else null,
                    containerColor = if (moving) accent else Color.Transparent,
                    contentColor = if (moving) accentContent else GlassTokens.RowText,
                ) { focused ->
                    Column {
                        Text(
                            label(item),
                            color = if (moving) accentContent else if (focused) Color.White else GlassTokens.RowText,
                            fontWeight = if (focused || moving) FontWeight.Medium else FontWeight.Normal,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        description?.invoke(item)?.let {
                            Text(it, color = GlassTokens.SubtitleText, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                Spacer(Modifier.width(8.dp))
                // Read at composition, so a click sends the opposite of the shown state, e.g. a
                // switch shown on calls onToggle(index, false). When canToggle is false the
                // surface is disabled, and Right from it goes straight to endRequester.
                val enabled = isEnabled(item)
                GlassRowSurface(
                    onClick = { onToggle(index, !enabled) },
                    modifier = Modifier
                        .width(64.dp)
                        .focusProperties { right = endRequester },
                    enabled = canToggle(item),
                ) { focused -> GlassSwitch(enabled, focused) }
            }
        }
    }
}
