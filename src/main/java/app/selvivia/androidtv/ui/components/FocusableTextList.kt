/*
 * Draws a vertical, remote-navigable list of one-line text rows, where each row reports focus to
 * the caller and can show a selection fill and a pill. FocusableTextList keeps three pieces of
 * remembered state: a mirrored focused index, whether focus is anywhere inside the list, and a
 * Back guard flag. Each row's focus callback updates that index before forwarding it to the
 * caller's onFocused. Key events reach the caller's preview handler first. Only when
 * backScrollsToStart is set does a Back/Escape handler then return the list to its first row.
 * FocusableTextRow renders one row as a clickable Surface with up to two focus requesters, an
 * outline while focused, the label and an optional pill.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.theme.GlassTokens
import kotlinx.coroutines.launch

internal val SURFACE_PRESSED = Color(0xFF5A5A5A)
/**
 * Container colour of the selected row while focus is elsewhere; a focused row uses
 * GlassTokens.ActiveFill instead.
 */
internal val ACTIVE_FILL = Color.White.copy(alpha = 0.25f)
internal val CONTENT_TEXT = Color.White.copy(alpha = 0.72f)

/**
 * Focusable list of one-line rows. [badges] holds the badge set of each row.
 */
@Composable
internal fun FocusableTextList(
    labels: List<String>,
    listState: LazyListState,
    requesters: List<FocusRequester>,
    onFocused: (index: Int) -> Unit,
    /** Key events seen before the list's own key handling. */
    onKeyEvent: (KeyEvent) -> Boolean,
    modifier: Modifier,
    /**
     * Optional second focus target attached to [entryFocusIndex]'s row, alongside that row's entry in
     * [requesters].
     */
    entryFocusRequester: FocusRequester? = null,
    entryFocusIndex: Int = 0,
    backScrollsToStart: Boolean = false,
    /**
     * Row shown with the active fill, only while focus is outside the list ([listHasFocus]).
     * [-1] never selects.
     */
    selectedIndex: Int = -1,
    badges: List<Set<String>> = emptyList(),
) {
    // Needed because scrollToItem suspends and the key handler does not, so the scroll and focus
    // request are launched here.
    val scope = rememberCoroutineScope()
    // Mirrored focus index — drives the [backScrollsToStart] guard.
    var focusedIndex by remember { mutableIntStateOf(0) }
    // Whether focus is inside the list; the selected row's fill only shows while it is not.
    var listHasFocus by remember { mutableStateOf(false) }
    // Back-guard: set when the Back KeyDown is swallowed, so its matching KeyUp is swallowed too.
    var backConsumed by remember { mutableStateOf(false) }

    // onFocusChanged on the column sees hasFocus true while any row holds focus. The caller's
    // preview handler runs before any row sees the event. The Back handler runs as the event
    // bubbles back up. If the caller's handler returns true, the Back handler never runs.
    LazyColumn(
        modifier = modifier
            .onFocusChanged { listHasFocus = it.hasFocus }
            .onPreviewKeyEvent(onKeyEvent)
            .onKeyEvent { event ->
                // [backScrollsToStart] list only: Back/Escape away from the first row scrolls back
                // to the start instead of navigating away.
                if (!backScrollsToStart) return@onKeyEvent false
                if (event.key != Key.Back && event.key != Key.Escape) return@onKeyEvent false
                when (event.type) {
                    KeyEventType.KeyDown ->
                        if (focusedIndex != 0) {
                            backConsumed = true
                            // The focus request runs only after scrollToItem finishes, so row 0 is
                            // laid out when it is asked to take focus. For example, with
                            // focusedIndex 5, Back scrolls to the top and focuses row 0, whose
                            // callback sets focusedIndex to 0. A second Back then returns false
                            // and reaches the parent.
                            scope.launch {
                                listState.scrollToItem(0)
                                requesters.firstOrNull()?.requestFocus()
                            }
                            true
                        } else {
                            // On the first row, Back is left for the parent, and clearing the flag
                            // lets the matching KeyUp pass through too.
                            backConsumed = false
                            false
                        }
                    // A KeyUp is swallowed only when its KeyDown was, so the parent never sees
                    // half of a Back press.
                    KeyEventType.KeyUp ->
                        if (backConsumed) {
                            // matches the swallowed DOWN — clear state and swallow.
                            backConsumed = false
                            true
                        } else {
                            false
                        }
                    else -> false
                }
            },
        state = listState,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // badges and requesters may be shorter than labels; rows past their ends get no badges or
        // no primary requester.
        itemsIndexed(labels) { index, label ->
            FocusableTextRow(
                label = label,
                badges = badges.getOrNull(index) ?: emptySet(),
                // a missing [requesters] entry attaches no requester to the row.
                focusRequester = requesters.getOrNull(index),
                secondaryFocusRequester =
                    entryFocusRequester.takeIf { index == entryFocusIndex },
                selected = index == selectedIndex && !listHasFocus,
                onFocused = {
                    focusedIndex = index
                    onFocused(index)
                },
            )
        }
    }
}

@Composable
private fun FocusableTextRow(
    label: String,
    badges: Set<String>,
    focusRequester: FocusRequester?,
    secondaryFocusRequester: FocusRequester?,
    selected: Boolean,
    onFocused: () -> Unit,
) {
    // Row-local focus flag that drives the outline colour and the switch to black label text.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(6.dp)
    val outlineColor = if (focused) MaterialTheme.colorScheme.secondary else Color.Transparent

    // Clicking calls the same callback as gaining focus, so a press on the focused row reports its
    // index again.
    Surface(
        onClick = onFocused,
        modifier = Modifier
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(
                // separate attachment, next to [focusRequester] above.
                if (secondaryFocusRequester != null) Modifier.focusRequester(secondaryFocusRequester)
                else Modifier,
            )
            .onFocusChanged {
                // isFocused, not hasFocus, because the row itself is the focus target.
                focused = it.isFocused
                if (it.isFocused) onFocused()
            }
            .border(GlassTokens.FocusOutlineWidth, outlineColor, shape),
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) ACTIVE_FILL else Color.Transparent,
            focusedContainerColor = GlassTokens.ActiveFill,
            pressedContainerColor = SURFACE_PRESSED,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // weight(1f) gives the label all width left after the pill, so long labels are cut
            // with an ellipsis instead of pushing the pill out.
            Text(
                text = label,
                fontSize = MBodySmall,
                color = if (focused) Color.Black else CONTENT_TEXT,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // Only the GlassBadge.ENG entry is drawn; any other strings in the set show nothing.
            if (GlassBadge.ENG in badges) EngPill()
        }
    }
}
