/*
 * Lays out hub items in a lazy vertical grid whose column count adapts to the tile width, and
 * steers D-pad focus across it. Each tile gets its own FocusRequester, and the last focused index
 * is kept in state: it restores focus whenever the grid becomes focused and tells
 * SelectPressController which item a Select press clicks. A preview key handler on the grid takes
 * Left on the first column and Back away from the start before any other key reaches the press
 * controller.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.HubTileShape
import app.selvivia.androidtv.ui.focus.SelectPressController
import kotlinx.coroutines.launch

/**
 * A grid of hub tiles (genres, networks, companies …) for a hub row of the grid screen. Each tile
 * shows the item's logo, and its name when [HubItem.showName] is set or there is no logo.
 */
@Composable
fun HubCardGrid(
    sourceId: String,
    items: List<HubItem>,
    onItemClick: (HubItem) -> Unit,
    modifier: Modifier,
    focused: Boolean,
    initialIndex: Int,
    onItemFocused: (Int) -> Unit,
    generation: Int,
    exitLeftRequester: FocusRequester?,
    entryFocusRequester: FocusRequester?,
    backScrollsToStart: Boolean,
    tileShape: HubTileShape,
) {
    val poster = tileShape == HubTileShape.Poster
    val scope = rememberCoroutineScope()
    val gridState = rememberLazyGridState()
    // One requester per item index, rebuilt when the source, item count or generation changes; the
    // new list also restarts the focus effect below, which is keyed on it.
    val requesters = remember(sourceId, items.size, generation) { List(items.size) { FocusRequester() } }
    // Seeded from initialIndex only on first composition; a later initialIndex does not reset it.
    val lastFocused = remember { mutableIntStateOf(initialIndex) }
    val selectPress = remember { SelectPressController(scope) }
    // Both lambdas are reassigned on every composition so the controller reads the current index
    // and items; getOrNull drops a click whose index lies past the end of a shorter list.
    selectPress.focusedIndex = { lastFocused.intValue }
    selectPress.onClick = { index -> items.getOrNull(index)?.let(onItemClick) }

    // Scrolling first brings the tile into composition before its requester is asked; runCatching
    // absorbs a request that still fails. The index is clamped, so with 5 items a stored 12
    // becomes 4.
    LaunchedEffect(focused, requesters) {
        if (!focused || requesters.isEmpty()) return@LaunchedEffect
        val index = lastFocused.intValue.coerceIn(0, requesters.lastIndex)
        gridState.scrollToItem(index)
        runCatching { requesters[index].requestFocus() }
    }

    LazyVerticalGrid(
        columns = GridCells.Adaptive(if (poster) 120.dp else 200.dp),
        state = gridState,
        modifier = modifier
            .onFocusChanged { if (!it.hasFocus) selectPress.onFocusLost() }
            .onPreviewKeyEvent { event ->
                val index = lastFocused.intValue
                // Only visible tiles have layout info; if the last focused tile has scrolled out
                // of view, info is null and Left is not intercepted.
                val info = gridState.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
                when {
                    // Column 0 is the leftmost column. Both KeyDown and KeyUp are consumed, but
                    // focus leaves only on KeyDown, so the matching KeyUp reaches no other
                    // handler.
                    event.key == Key.DirectionLeft && info?.column == 0 && exitLeftRequester != null -> {
                        if (event.type == KeyEventType.KeyDown) runCatching { exitLeftRequester.requestFocus() }
                        true
                    }
                    // Only taken when focus is past the first tile; at index 0 Back goes on to the
                    // press controller and beyond. The jump runs on KeyUp while the KeyDown is
                    // consumed as well.
                    event.key == Key.Back && backScrollsToStart && index > 0 -> {
                        if (event.type == KeyEventType.KeyUp) {
                            scope.launch {
                                gridState.scrollToItem(0)
                                runCatching { requesters.first().requestFocus() }
                            }
                        }
                        true
                    }
                    else -> selectPress.onKeyEvent(event)
                }
            },
        contentPadding = PaddingValues(start = 8.dp, top = 8.dp, end = 24.dp, bottom = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keys join the source id and slug, so each tile keeps its remembered focus state when the
        // list shifts.
        itemsIndexed(items, key = { _, item -> sourceId + ":" + item.slug }) { index, item ->
            var tileFocused by remember { mutableStateOf(false) }
            val shape = RoundedCornerShape(12.dp)
            Box(
                modifier = Modifier
                    .aspectRatio(if (poster) 2f / 3f else 16f / 9f)
                    .focusRequester(requesters[index])
                    .then(if (index == initialIndex && entryFocusRequester != null) Modifier.focusRequester(entryFocusRequester) else Modifier)
                    .onFocusChanged {
                        tileFocused = it.isFocused
                        if (it.isFocused) {
                            // The index is stored before the callback runs, so a callback that
                            // reads back through the controller sees the new tile.
                            lastFocused.intValue = index
                            onItemFocused(index)
                        }
                    }
                    .focusable()
                    .border(2.dp, if (tileFocused) MaterialTheme.colorScheme.secondary else Color.Transparent, shape)
                    .clip(shape)
                    .background(Color(0xFF1B1B1F)),
                contentAlignment = Alignment.Center,
            ) {
                HubTileContent(item)
            }
        }
    }
}
