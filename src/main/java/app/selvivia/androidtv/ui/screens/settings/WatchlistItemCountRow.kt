/*
 * Shows a watchlist's item count and its sort label as two right-aligned lines, with the label
 * smaller and dimmer.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R

@Composable
internal fun WatchlistItemCountRow(
    itemCount: Int,
    sortLabel: String,
) {
    Column(horizontalAlignment = Alignment.End) {
        // itemCount is passed twice: first to pick the plural form, then as the format argument,
        // so a count of 1 and a count of 5 get different wordings with the number filled in.
        Text(
            pluralStringResource(R.plurals.watchlist_item_count, itemCount, itemCount),
            color = Color.White.copy(alpha = 0.6f)
        )
        Text(
            text = sortLabel,
            style = MaterialTheme.typography.bodySmall,
            color = Color.White.copy(alpha = 0.4f)
        )
    }
}
