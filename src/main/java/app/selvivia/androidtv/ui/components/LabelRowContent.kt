/*
 * Builds the content lambda for a single-line labelled row, styled from the caller's focus state
 * and the selected flag. A selected or focused row gets white semi-bold text, and other rows use
 * the row text token at normal weight. An optional leading eye icon comes before the label, and
 * the trailing slot shows the supporting text or, when that is absent, the trailing icon.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.takeover.DimText
import app.selvivia.androidtv.ui.theme.GlassTokens

// Row content for a labelled item; the lambda receives the row's focus state.
internal fun labelRowContent(
    selected: Boolean,
    label: String,
    supportingText: String?,
    trailingIcon: ImageVector?,
    showIcon: Boolean,
): @Composable (Boolean) -> Unit = { focused ->
    val textColor = if (selected || focused) Color.White else GlassTokens.RowText
    val subtleColor = DimText
    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = GlassTokens.RowHorizontalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The leading glyph is always the visibility icon, and showIcon alone decides whether it
        // appears.
        val icon = if (showIcon) Icons.Filled.Visibility else null
        if (icon != null) {
            // Both icons reuse the text colour at 0.7 alpha, so they brighten together with the
            // label when the row is focused or selected.
            Icon(icon, null, Modifier.size(14.dp), textColor.copy(alpha = 0.7f))
            Spacer(Modifier.width(8.dp))
        }
        // Weight 1 makes the label fill the space between the leading icon and the trailing slot,
        // and a long label is cut to one line with an ellipsis.
        Text(
            label,
            Modifier.weight(1f),
            textColor,
            fontWeight = if (selected || focused) FontWeight.SemiBold else FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
        // Supporting text takes priority, so when both it and trailingIcon are given, the icon is
        // not drawn.
        if (supportingText != null) {
            Spacer(Modifier.width(16.dp))
            Text(
                supportingText,
                color = subtleColor,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium
            )
        } else if (trailingIcon != null) {
            // The trailing icon gets the same 16 dp gap as the supporting text, so both trailing
            // forms line up.
            Spacer(Modifier.width(16.dp))
            Icon(trailingIcon, null, Modifier.size(16.dp), textColor.copy(alpha = 0.7f))
        }
    }
}
