/*
 * Shows a pill-shaped clickable surface labelled with the layout settings title; focus changes
 * only its fill, to the glass active colour, and a click goes straight to the caller.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.theme.GlassTokens

/** The chip atop a screen's rail or heading that opens its layout settings drawer. */
@Composable
fun LayoutSettingsChip(onClick: () -> Unit, modifier: Modifier = Modifier) {
    // 50 is a percentage of the shorter side, so the ends stay full semicircles whatever the label
    // length.
    val shape = RoundedCornerShape(50)
    // focusedScale 1f keeps the chip its resting size on focus, leaving the fill change as the
    // only focus cue; the bottom padding spaces it from what follows.
    Surface(
        onClick = onClick,
        modifier = modifier.padding(bottom = 8.dp),
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.1f),
            focusedContainerColor = GlassTokens.ActiveFill,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
    ) {
        Text(
            stringResource(R.string.layout_settings_title),
            style = MaterialTheme.typography.bodySmall,
            color = Color.White,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
        )
    }
}
