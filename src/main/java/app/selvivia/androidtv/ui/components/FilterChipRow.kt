/*
 * Two overloads draw horizontal chip rows on a LazyRow. The first, for option lists, builds its
 * chips from the private FilterChip, a pill that is transparent until selected and white when
 * focused. It can add a trailing icon chip and places a single focus requester itself. The second
 * takes one requester per chip, a long-click and a starting scroll position, and styles its
 * Surface directly with theme colours. Neither keeps selection state: the caller passes the
 * selected index and updates it from the click callback.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * A 50 percent corner radius rounds each end fully, which makes every chip a pill whatever its
 * size.
 */
private val FilterChipShape = RoundedCornerShape(50)

/**
 * A row of filter chips, the selected one filled. Selecting a chip calls [onSelect] with its index
 * and option; [focusRequester] lands on the selected chip (the first when none is). A
 * [trailingIcon] chip after the options runs [onTrailingClick] (layout settings on the board).
 * Options that are (value, label) pairs show their label.
 */
@Composable
fun <T> FilterChipRow(
    options: List<T>,
    selectedIndex: Int,
    onSelect: (Int, T) -> Unit,
    modifier: Modifier = Modifier,
    label: (T) -> String = { (it as? Pair<*, *>)?.second?.toString() ?: it.toString() },
    onChipFocused: (Int) -> Unit = {},
    focusRequester: FocusRequester? = null,
    horizontalPadding: Dp = 20.dp,
    trailingIcon: ImageVector? = null,
    onTrailingClick: (() -> Unit)? = null,
    trailingFocusRequester: FocusRequester? = null,
) {
    // The focus target is selectedIndex clamped into range: with 4 options, -1 focuses chip 0 and
    // 7 focuses chip 3. The selected fill still compares against the raw index, so an out-of-range
    // index fills no chip.
    val focusIndex = selectedIndex.coerceIn(0, (options.size - 1).coerceAtLeast(0))
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Chips are keyed by position because no key is given, and onChipFocused reports focus on
        // any chip, not only the selected one.
        itemsIndexed(options) { index, option ->
            FilterChip(
                selected = index == selectedIndex,
                onClick = { onSelect(index, option) },
                modifier = Modifier
                    .then(if (index == focusIndex && focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                    .onFocusChanged { if (it.isFocused) onChipFocused(index) },
            ) { Text(label(option), modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp), style = MaterialTheme.typography.bodyMedium) }
        }
        // The trailing chip needs both an icon and a click handler; if either is missing it is
        // left out.
        if (trailingIcon != null && onTrailingClick != null) {
            item {
                // The trailing chip is never drawn as selected. It can carry two requesters at
                // once: its own, and the row's when there are no options.
                FilterChip(
                    selected = false,
                    onClick = onTrailingClick,
                    modifier = Modifier
                        .then(if (trailingFocusRequester != null) Modifier.focusRequester(trailingFocusRequester) else Modifier)
                        // With no options the trailing chip is also the row's focus target.
                        .then(if (options.isEmpty() && focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
                ) { Icon(trailingIcon, contentDescription = null, modifier = Modifier.padding(8.dp).size(18.dp)) }
            }
        }
    }
}

/**
 * Horizontal row of pill chips, one per item, labelled by [label]; the chip at [selectedIndex]
 * is filled. [focusRequesters] belong to the chips by index; [onItemFocused] gets the index and
 * whether it is the selected chip. The row starts scrolled to [initialFocusIndex].
 */
@Composable
fun <T> FilterChipRow(
    items: List<T>,
    selectedIndex: Int,
    onClick: (Int, T) -> Unit,
    label: (T) -> String,
    modifier: Modifier = Modifier,
    focusRequesters: List<FocusRequester> = emptyList(),
    onItemFocused: (Int, Boolean) -> Unit = { _, _ -> },
    onLongClick: ((Int, T) -> Unit)? = null,
    spacing: Dp = 8.dp,
    initialFocusIndex: Int = 0,
) {
    // The list state is created at the clamped initialFocusIndex. Because rememberLazyListState
    // uses its argument only on first creation, later changes to initialFocusIndex do not scroll
    // the row.
    val listState = rememberLazyListState(initialFocusIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0)))
    LazyRow(
        modifier = modifier,
        state = listState,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        contentPadding = PaddingValues(horizontal = 8.dp),
    ) {
        itemsIndexed(items) { index, item ->
            val selected = index == selectedIndex
            // Requesters are matched by index, so chips past the end of focusRequesters get none.
            // onItemFocused also reports whether the focused chip is the selected one. Focus fills
            // the chip with onSurface and draws text in surface, and the focus scale is fixed at 1
            // so the chip does not grow.
            Surface(
                onClick = { onClick(index, item) },
                onLongClick = onLongClick?.let { { it(index, item) } },
                modifier = Modifier
                    .then(focusRequesters.getOrNull(index)?.let { Modifier.focusRequester(it) } ?: Modifier)
                    .onFocusChanged { if (it.isFocused) onItemFocused(index, selected) },
                shape = ClickableSurfaceDefaults.shape(shape = MaterialTheme.shapes.extraLarge),
                colors = ClickableSurfaceDefaults.colors(
                    containerColor = if (selected) GlassTokens.ActiveFill else GlassTokens.FieldFill,
                    focusedContainerColor = MaterialTheme.colorScheme.onSurface,
                    focusedContentColor = MaterialTheme.colorScheme.surface,
                ),
                scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
            ) {
                Text(
                    text = label(item),
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/**
 * Used by the first overload for its option and trailing chips. The caller's modifier carries the
 * focus wiring, while the pill shape, the colours and the no-grow focus scale are fixed here.
 */
@Composable
private fun FilterChip(selected: Boolean, onClick: () -> Unit, modifier: Modifier, content: @Composable () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(FilterChipShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) GlassTokens.ActiveFill else Color.Transparent,
            contentColor = if (selected) Color.White else GlassTokens.RowText,
            focusedContainerColor = Color.White,
            focusedContentColor = GlassTokens.OnAccent,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
    ) { content() }
}

