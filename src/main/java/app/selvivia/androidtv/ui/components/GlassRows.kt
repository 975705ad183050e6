package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import app.selvivia.androidtv.ui.theme.GlassTokens

/** One option of a [GlassPopover]. */
data class GlassPopoverOption(val label: String, val selected: Boolean)

/**
 * A rounded row on a glass panel: transparent at rest, [GlassTokens.ActiveFill] when [selected],
 * white with dark content when focused. [content] is told whether the row has focus.
 */
@Composable
fun GlassRowSurface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    selected: Boolean = false,
    enabled: Boolean = true,
    containerColor: Color = if (selected) GlassTokens.ActiveFill else Color.Transparent,
    contentColor: Color = if (enabled) GlassTokens.RowText else GlassTokens.DisabledText,
    padding: PaddingValues = PaddingValues(
        horizontal = GlassTokens.RowHorizontalPadding,
        vertical = GlassTokens.RowVerticalPadding,
    ),
    content: @Composable (focused: Boolean) -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(GlassTokens.RowRadius)
    Surface(
        onClick = onClick,
        modifier = (if (focusRequester != null) modifier.focusRequester(focusRequester) else modifier)
            .fillMaxWidth(),
        enabled = enabled,
        shape = ClickableSurfaceDefaults.shape(shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = containerColor,
            contentColor = contentColor,
            focusedContainerColor = Color.White,
            focusedContentColor = GlassTokens.OnAccent,
            disabledContainerColor = containerColor,
            disabledContentColor = GlassTokens.DisabledText,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        interactionSource = interaction,
    ) {
        Box(Modifier.padding(padding)) { content(focused) }
    }
}

/** A glass row with a [label], an optional [description] and a check mark when [selected]. */
@Composable
fun GlassSelectRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    description: String? = null,
    enabled: Boolean = true,
) {
    GlassRowSurface(
        onClick = onClick,
        modifier = modifier,
        focusRequester = focusRequester,
        selected = selected,
        enabled = enabled,
    ) { focused ->
        val text = when {
            focused -> GlassTokens.OnAccent
            enabled -> GlassTokens.RowText
            else -> GlassTokens.DisabledText
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(label, color = text, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                if (description != null) {
                    Text(
                        description,
                        color = if (focused) text else GlassTokens.SubtitleText,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            if (selected) {
                Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = text)
            } else {
                Box(
                    Modifier
                        .size(16.dp)
                        .border(GlassTokens.HairlineWidth, if (focused) text else GlassTokens.UnselectedCircle, CircleShape),
                )
            }
        }
    }
}
