/*
 * Small glass helpers for hints and chips. GlassHint draws a static info line. HelpTooltip is a
 * focusable glyph whose popup bubble exists only while the glyph has focus, tracked through an
 * interaction source. PillButton is a round chip whose fill marks selection and which can take
 * over D-pad Down through onFocusDown.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import app.selvivia.androidtv.ui.theme.GlassTokens

/** A quiet hint line on glass: an info glyph and [text]. */
@Composable
fun GlassHint(text: String, modifier: Modifier = Modifier) {
    // The icon is decorative and tinted like the text, so the line reads as a single hint.
    Row(
        modifier = modifier.padding(horizontal = GlassTokens.RowHorizontalPadding, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Info, contentDescription = null, modifier = Modifier.size(16.dp), tint = GlassTokens.SubtitleText)
        Text(text, color = GlassTokens.SubtitleText, style = MaterialTheme.typography.bodySmall)
    }
}

/** A focusable help glyph; while it has focus, [text] shows in a glass bubble below it. */
@Composable
fun HelpTooltip(text: String, modifier: Modifier = Modifier) {
    // Feeding this source to focusable makes focused follow the Box's own focus.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    Box(modifier.focusable(interactionSource = interaction)) {
        // The help text doubles as the content description, so it is available even while the
        // bubble is hidden.
        Icon(
            Icons.AutoMirrored.Outlined.HelpOutline,
            contentDescription = text,
            modifier = Modifier.size(24.dp),
            tint = if (focused) Color.White else GlassTokens.SubtitleText,
        )
        if (focused) {
            // The offset is in pixels from the Box's top-left corner. A default Popup takes no
            // focus, so focus stays on the glyph and the bubble lasts as long as that focus.
            Popup(offset = androidx.compose.ui.unit.IntOffset(0, 64)) {
                // Always the Minimal tier with no backdrop, and no wider than a modal card.
                GlassSurface(
                    tier = GlassTier.Minimal,
                    modifier = Modifier.widthIn(max = GlassTokens.CardWidth),
                    shape = RoundedCornerShape(GlassTokens.RowRadius),
                ) {
                    Text(
                        text,
                        modifier = Modifier.padding(GlassTokens.RowHorizontalPadding),
                        color = GlassTokens.BodyText,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/** A round-ended chip such as a season pill: filled when [selected]; D-pad Down calls [onFocusDown]. */
@Composable
fun PillButton(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    onFocusDown: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
) {
    Surface(
        onClick = onClick,
        onLongClick = onLongClick,
        modifier = modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onPreviewKeyEvent { event ->
                if (onFocusDown == null || event.key != Key.DirectionDown) return@onPreviewKeyEvent false
                if (event.type == KeyEventType.KeyDown) onFocusDown()
                true
            },
        shape = ClickableSurfaceDefaults.shape(CircleShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) GlassTokens.ActiveFill else Color.Transparent,
            contentColor = if (selected) Color.White else GlassTokens.RowText,
            focusedContainerColor = Color.White,
            focusedContentColor = GlassTokens.OnAccent,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        border = ClickableSurfaceDefaults.border(
            border = Border(BorderStroke(GlassTokens.HairlineWidth, GlassTokens.GhostBorder), shape = CircleShape),
        ),
    ) {
        // No explicit color is set, so the label takes the Surface content color for the current
        // state, unlike GlassButton's label.
        Text(
            label,
            modifier = Modifier.padding(horizontal = GlassTokens.PillHorizontalPadding, vertical = GlassTokens.PillVerticalPadding),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
