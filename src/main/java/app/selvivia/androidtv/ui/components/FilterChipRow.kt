package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

/**
 * A row of selectable chips, one per option, labelled by [label]. The chip at [selectedIndex] is
 * filled. [focusRequester] lands on the chip at [initialFocusIndex]; [itemFocusRequesters], when
 * given, are attached to the chips by position.
 */
@Composable
fun <T> FilterChipRow(
    options: List<T>,
    selectedIndex: Int,
    onSelect: (Int, T) -> Unit,
    modifier: Modifier = Modifier,
    label: (T) -> String = { it.toString() },
    itemFocusRequesters: List<FocusRequester>? = null,
    focusRequester: FocusRequester? = null,
    initialFocusIndex: Int = selectedIndex.coerceAtLeast(0),
    horizontalPadding: Dp = 40.dp,
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = horizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        itemsIndexed(options) { index, option ->
            val selected = index == selectedIndex
            var chipModifier: Modifier = Modifier
            itemFocusRequesters?.getOrNull(index)?.let { chipModifier = chipModifier.focusRequester(it) }
            if (focusRequester != null && index == initialFocusIndex) chipModifier = chipModifier.focusRequester(focusRequester)
            Surface(
                onClick = { onSelect(index, option) },
                modifier = chipModifier,
                shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(50)),
                colors = ClickableSurfaceDefaults.colors(
                    containerColor = if (selected) Color.White.copy(alpha = 0.85f) else Color.White.copy(alpha = 0.12f),
                    contentColor = if (selected) Color.Black else Color.White,
                    focusedContainerColor = Color.White,
                    focusedContentColor = Color.Black,
                ),
            ) {
                Text(
                    label(option),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}
