/*
 * Lays out a titled horizontal row of cards for a TV board and keeps its focus, keys and paging in
 * one composable. The caller gives the items, a key function and an itemContent that receives each
 * card's FocusRequester and an onFocused callback. That callback writes lastFocusedIndex, which
 * every key path reads afterwards. Key events go through the row's preview handler in a fixed
 * order: Back to the row start, Menu to quick settings, horizontal D-pad moves, then
 * SelectPressController for select and long-press. A derived flag watches the last visible index
 * to call onLoadMore, and an effect restores activeIndex when the screen hands the row a content
 * requester.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.focus.SelectPressController
import app.selvivia.androidtv.ui.focus.dpadHorizontalFocusMove
import kotlinx.coroutines.launch

/**
 * The frame the board rows share (poster, continue-watching, upcoming, hub and saved-collection
 * rows): a title, then a lazy row whose cards get one focus requester each. The row remembers the
 * last focused index; select and long-press go to that item (SelectPressController), left/right
 * move by index (dpadHorizontalFocusMove), Back jumps to the first item when
 * [backScrollsToRowStart] is set, Menu opens the row's quick settings. Near the end it asks for
 * the next page once per item count, only while no page is loading and more exist.
 */
@Composable
internal fun <T> FocusRow(
    items: List<T>,
    key: (T) -> Any,
    modifier: Modifier,
    title: String?,
    isFocused: Boolean,
    contentFocusRequester: FocusRequester?,
    activeIndex: Int,
    onItemClick: (T) -> Unit,
    onItemLongPress: ((T) -> Unit)? = null,
    backScrollsToRowStart: Boolean = false,
    onLoadMore: (() -> Unit)? = null,
    isLoadingMore: Boolean = false,
    hasMoreItems: Boolean = false,
    isLoading: Boolean = false,
    emptyText: String? = null,
    quickSettings: RowQuickSettings? = null,
    placeholderWidth: Float = 120f,
    placeholderRatio: Float = 2f / 3f,
    itemContent: @Composable (item: T, index: Int, requester: FocusRequester, onFocused: () -> Unit) -> Unit,
) {
    // The list starts scrolled to activeIndex, clamped so that a value such as -1 starts at item
    // 0.
    val listState = rememberLazyListState(activeIndex.coerceAtLeast(0))
    val scope = rememberCoroutineScope()
    // The requesters are rebuilt only when the item count changes, so requesters[index] exists for
    // every index itemsIndexed passes. A list whose contents change at the same size keeps the
    // same requesters.
    val requesters = remember(items.size) { List(items.size) { FocusRequester() } }
    // Seeded from activeIndex. After that it is written only by the onFocused callback given to
    // itemContent and by the restore effect below.
    val lastFocusedIndex = remember { mutableIntStateOf(activeIndex.coerceAtLeast(0)) }
    var showQuickSettings by remember { mutableStateOf(false) }
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val selectPress = remember { SelectPressController(scope) }
    // The controller is remembered once, but these three lambdas are reassigned on every
    // recomposition, so it always sees the current items and callbacks. getOrNull drops a press
    // whose index is outside the current list, for example after the list shrank.
    selectPress.focusedIndex = { lastFocusedIndex.intValue }
    selectPress.onClick = { index -> items.getOrNull(index)?.let(onItemClick) }
    selectPress.onLongPress = { index -> items.getOrNull(index)?.let { onItemLongPress?.invoke(it) } }

    // Keyed on items.size so the threshold follows the current count. With 20 items it turns true
    // once the last visible index reaches 15. With 3 items the threshold is -2, and since the last
    // index is at least -1, any non-empty row of five or fewer items asks for more at once.
    val shouldLoadMore by remember(items.size) {
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            items.isNotEmpty() && last >= items.size - 5
        }
    }
    // Keyed on both the flag and items.size, so a newly arrived page reruns it even while the flag
    // stays true. That gives one request per item count. isLoadingMore and hasMoreItems are read
    // only when it runs; a change to them alone does not rerun it.
    LaunchedEffect(shouldLoadMore, items.size) {
        if (shouldLoadMore && !isLoadingMore && hasMoreItems) onLoadMore?.invoke()
    }

    Column(modifier = modifier) {
        // A blank title counts as no title, so no heading space is used.
        val heading = title?.takeIf { it.isNotBlank() }
        if (heading != null) {
            Text(
                heading,
                style = MaterialTheme.typography.titleMedium,
                color = if (isFocused) Color.White else Color.White.copy(alpha = 0.7f),
                modifier = Modifier.padding(start = 20.dp, bottom = 8.dp),
            )
        }
        when {
            // Loading with nothing to show draws six fixed placeholder boxes. They use their own
            // list state and take no focus, so the key handling below is absent in this state.
            items.isEmpty() && isLoading ->
                LazyRow(contentPadding = PaddingValues(start = 20.dp, end = 40.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(6) {
                        Box(
                            Modifier.width(placeholderWidth.dp).aspectRatio(placeholderRatio)
                                .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(8.dp)),
                        )
                    }
                }
            // Empty and not loading: only a non-blank emptyText is shown, otherwise the row is
            // just its heading, if there is one.
            items.isEmpty() ->
                if (!emptyText.isNullOrBlank()) {
                    Text(emptyText, color = Color.White.copy(alpha = 0.6f), modifier = Modifier.padding(start = 20.dp, top = 8.dp))
                }
            else ->
                LazyRow(
                    state = listState,
                    modifier = Modifier.fillMaxWidth()
                        .onFocusChanged { if (!it.hasFocus) selectPress.onFocusLost() }
                        .onPreviewKeyEvent { event ->
                            val index = lastFocusedIndex.intValue
                            when {
                                // Back is consumed on both key down and key up so it does not
                                // reach the parent while the row sits past its first card. The
                                // jump happens on key up. At index 0 this branch does not apply
                                // and Back falls through to the later branches.
                                event.key == Key.Back && backScrollsToRowStart && index > 0 -> {
                                    if (event.type == KeyEventType.KeyUp) {
                                        scope.launch {
                                            // Scrolling first brings item 0 into the lazy row's
                                            // composition before its requester is asked for focus.
                                            listState.scrollToItem(0)
                                            requesters.firstOrNull()?.requestFocus()
                                        }
                                    }
                                    true
                                }
                                // Menu is consumed only when the row has quick settings, and the
                                // drawer opens on key up.
                                event.key == Key.Menu && quickSettings != null -> {
                                    if (event.type == KeyEventType.KeyUp) showQuickSettings = true
                                    true
                                }
                                // Gets the last focused index, the real item count and the
                                // requesters. When it reports that it handled the event, the row
                                // consumes it.
                                dpadHorizontalFocusMove(event, isRtl, index, items.size, requesters, listState, scope, null) -> true
                                else -> selectPress.onKeyEvent(event)
                            }
                        },
                    contentPadding = PaddingValues(start = 20.dp, top = 4.dp, end = 40.dp, bottom = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The caller's keys must be unique, as LazyRow requires. Each card's onFocused
                    // records its index for the key handling above.
                    itemsIndexed(items, key = { _, item -> key(item) }) { index, item ->
                        itemContent(item, index, requesters[index]) { lastFocusedIndex.intValue = index }
                    }
                    // The trailing placeholder has no requester and is not counted in items.size,
                    // so index-based moves never land on it.
                    if (isLoadingMore) {
                        item(key = "loading_more") {
                            Box(
                                Modifier.width(placeholderWidth.dp).aspectRatio(placeholderRatio)
                                    .background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(8.dp)),
                            )
                        }
                    }
                }
        }
    }

    // The active row hands the content requester to the item it restores to.
    LaunchedEffect(contentFocusRequester, activeIndex, items.size) {
        // Runs only with a content requester and a valid index. For example, activeIndex 7 with 5
        // items does nothing. It scrolls to the card and records the index but does not request
        // focus here.
        if (contentFocusRequester != null && activeIndex in items.indices) {
            lastFocusedIndex.intValue = activeIndex
            listState.scrollToItem(activeIndex)
        }
    }

    // The drawer gets no item actions, only the row's quick settings. Dismissing it clears the
    // flag so Menu can open it again.
    if (showQuickSettings && quickSettings != null) {
        ItemContextDrawer(
            visible = true,
            onDismiss = { showQuickSettings = false },
            actions = emptyList(),
            title = quickSettings.title,
            quickSettings = quickSettings,
        )
    }
}
