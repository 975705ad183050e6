package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.theme.GlassTokens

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
    val listState = rememberLazyListState(initialFocusIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0)))
    LazyRow(
        modifier = modifier,
        state = listState,
        horizontalArrangement = Arrangement.spacedBy(spacing),
        contentPadding = PaddingValues(horizontal = 8.dp),
    ) {
        itemsIndexed(items) { index, item ->
            val selected = index == selectedIndex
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
