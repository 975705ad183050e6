/*
 * Draws a drawer level's note in the small body style and subtitle colour, padded to line up
 * horizontally with the drawer rows and spaced 10 dp above and below.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.theme.GlassTokens

/** Explanatory text under a drawer level's rows. */
@Composable
fun LevelNote(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = GlassTokens.RowHorizontalPadding, vertical = 10.dp),
        color = GlassTokens.SubtitleText,
        style = MaterialTheme.typography.bodySmall,
    )
}
