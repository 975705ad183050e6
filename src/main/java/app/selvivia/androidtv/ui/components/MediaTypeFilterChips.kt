/*
 * Pairs the three media type keys with localised labels and hands them to FilterChipRow,
 * converting between the chip index and the key string in both directions.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.R

/** Movies / Series / All chips; [selected] is "movie", "series" or "mixed". */
@Composable
fun MediaTypeFilterChips(selected: String, onSelected: (String) -> Unit, modifier: Modifier = Modifier) {
    val options = listOf(
        "movie" to stringResource(R.string.catalog_type_movies),
        "series" to stringResource(R.string.catalog_type_series),
        "mixed" to stringResource(R.string.catalog_type_all),
    )
    // An unknown selected value gives selectedIndex -1; onSelect reports the chosen key, not its
    // label.
    FilterChipRow(
        options = options,
        selectedIndex = options.indexOfFirst { it.first == selected },
        onSelect = { _, option -> onSelected(option.first) },
        modifier = modifier,
        horizontalPadding = 0.dp,
    )
}
