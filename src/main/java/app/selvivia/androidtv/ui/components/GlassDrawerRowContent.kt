/*
 * Two row-content renderers that fix their data when constructed and take the row's focus flag
 * each time they are invoked. GlassDrawerRowContent lays out text that fills the leftover width
 * beside a GlassSwitch, and GlassDrawerGlyphContent centers a single icon. Both turn their
 * foreground white when focused. Both invoke() methods are composable, so callers must call them
 * from a composable scope.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.theme.GlassTokens

// Title with optional subtitle on the left, switch on the right.
class GlassDrawerRowContent(
    private val title: String,
    private val subtitle: String?,
    private val checked: Boolean,
) {
    @Composable
    operator fun invoke(focused: Boolean) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    text = title,
                    color = if (focused) Color.White else GlassTokens.RowText,
                    fontWeight = if (focused) FontWeight.Medium else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A null subtitle omits the second line, so the row shrinks to the title alone. An
                // empty string still adds an empty Text.
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        color = GlassTokens.SubtitleText,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(
                modifier = Modifier.width(12.dp),
            )
            // The switch gets the same focus flag as the text, along with the checked state fixed
            // at construction.
            GlassSwitch(checked, focused)
        }
    }
}

// Centered icon tinted by enabled and focus state.
class GlassDrawerGlyphContent(
    private val enabled: Boolean,
    private val icon: ImageVector,
    private val description: String?,
) {
    @Composable
    operator fun invoke(focused: Boolean) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = description,
                modifier = Modifier.size(ICON_SIZE),
                tint = if (!enabled) GlassTokens.DisabledText else if (focused) Color.White else GlassTokens.RowText,
            )
        }
    }
}
