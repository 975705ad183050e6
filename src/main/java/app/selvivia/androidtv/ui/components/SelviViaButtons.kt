/*
 * Provides three focusable TV buttons built on TV Material `Surface` and `Button`, each styled for
 * a different weight of action. Focus is shown in different ways. The outlined text button gets a
 * thicker, fully opaque border. The filled button switches from container colors to primary
 * colors. The round icon button fills its circle and fades in a label above itself. None of them
 * grows on focus except the filled button, which keeps the library's default scale and glow. The
 * two buttons that take an optional `FocusRequester` attach it to the caller's modifier, so
 * callers can move focus to them in code.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.LocalContentColor
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import androidx.tv.material3.Button
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite

/**
 * Shared rounded shape for the outlined and filled buttons. The icon button uses `CircleShape`
 * instead.
 */
val ButtonShape = RoundedCornerShape(8.dp)

@Composable
fun GhostButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    var isFocused by remember { mutableStateOf(false) }
    // Every color of this button is an alpha copy of this one accent, so changing the value
    // provided by `LocalPlayerWhite` recolors the whole button.
    val accent = LocalPlayerWhite.current
    // A focused scale of 1 stops the button from growing. Focus shows only as a 2 dp opaque
    // border, replacing the 1 dp border at 30% alpha, plus a 10% accent fill.
    Surface(
        onClick = onClick,
        modifier = modifier.onFocusChanged { isFocused = it.isFocused },
        enabled = enabled,
        shape = ClickableSurfaceDefaults.shape(ButtonShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.Transparent,
            focusedContainerColor = accent.copy(alpha = 0.1f),
            pressedContainerColor = accent.copy(alpha = 0.15f),
            disabledContainerColor = Color.Transparent
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = ClickableSurfaceDefaults.border(
            border = Border(BorderStroke(1.dp, accent.copy(alpha = 0.3f)), shape = ButtonShape),
            focusedBorder = Border(BorderStroke(2.dp, accent), shape = ButtonShape),
            disabledBorder = Border(BorderStroke(1.dp, accent.copy(alpha = 0.15f)), shape = ButtonShape)
        )
    ) {
        // The surface colors here set only the container, so the text color is picked by hand:
        // full accent when enabled, half alpha when disabled.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
            color = if (enabled) accent else accent.copy(alpha = 0.5f),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null
) {
    val colors = MaterialTheme.colorScheme
    // Unfocused, the button uses `primaryContainer`. Focused or pressed, it uses `primary`.
    // Disabled, it keeps the container colors at 40% alpha. Of the borders, only
    // `focusedDisabledBorder` is overridden, giving a faint outline when a disabled button holds
    // focus.
    Button(
        onClick = onClick,
        modifier = if (focusRequester != null) modifier.focusRequester(focusRequester) else modifier,
        enabled = enabled,
        scale = ButtonDefaults.scale(),
        glow = ButtonDefaults.glow(),
        shape = ButtonDefaults.shape(shape = ButtonShape),
        colors = ButtonDefaults.colors(
            containerColor = colors.primaryContainer,
            contentColor = colors.onPrimaryContainer,
            focusedContainerColor = colors.primary,
            focusedContentColor = colors.onPrimary,
            pressedContainerColor = colors.primary,
            pressedContentColor = colors.onPrimary,
            disabledContainerColor = colors.primaryContainer.copy(alpha = 0.4f),
            disabledContentColor = colors.onPrimaryContainer.copy(alpha = 0.4f)
        ),
        border = ButtonDefaults.border(
            focusedDisabledBorder = Border(
                BorderStroke(1.5.dp, colors.onSurfaceVariant.copy(alpha = 0.2f)),
                shape = ButtonDefaults.ContainerShape
            ),
        ),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp)
    ) {
        // `LocalContentColor` is read inside the button content, so the text follows the
        // state-dependent content color that `Button` provides from the colors above.
        Text(
            text = text,
            color = LocalContentColor.current,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
fun SecondaryActionButton(
    text: String,
    icon: ImageVector?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null
) {
    // This one flag drives the icon tint, the label's alpha and the circle's fill.
    var isFocused by remember { mutableStateOf(false) }
    // Apart from the tint chosen here, the label fades in over 150 ms and out over 100 ms, so it
    // disappears faster than it appears.
    val iconColor = if (isFocused) SecondaryActionDefaults.focusedContentColor else SecondaryActionDefaults.contentColor
    // The label above the icon fades in only while the button has focus
    val textAlpha by animateFloatAsState(
        targetValue = if (isFocused) 1f else 0f,
        animationSpec = tween(if (isFocused) 150 else 100),
        label = "textAlpha"
    )

    // The column is fixed at 38 dp, the icon's size, and the caller's modifier goes to the
    // surface, not here. The label is limited to one line inside that width. Alpha does not change
    // layout, so the hidden label still reserves its row and the icon does not shift when the
    // label appears.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier.width(38.dp)
    ) {
        Text(
            text = text,
            modifier = Modifier
                .padding(bottom = 4.dp)
                .alpha(textAlpha)
                .wrapContentWidth(Alignment.CenterHorizontally),
            color = Color.White,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.Medium
            )
        )

        // The requester is attached before `onFocusChanged`. Both color entries check `isFocused`,
        // so the circle is filled with `secondary` at 80% only while focused and is transparent
        // otherwise. It has no border and no scale.
        Surface(
            onClick = onClick,
            modifier = (if (focusRequester != null) modifier.focusRequester(focusRequester) else modifier)
                .onFocusChanged { isFocused = it.isFocused },
            enabled = enabled,
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
            shape = ClickableSurfaceDefaults.shape(CircleShape),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = if (isFocused) MaterialTheme.colorScheme.secondary.copy(alpha = 0.8f) else Color.Transparent,
                focusedContainerColor = if (isFocused) MaterialTheme.colorScheme.secondary.copy(alpha = 0.8f) else Color.Transparent
            ),
            border = ClickableSurfaceDefaults.border(
                border = Border.None,
                focusedBorder = Border.None
            )
        ) {
            // With a null icon, the surface is an empty circle. The icon's content description
            // reuses `text`, so the label stays available to accessibility even while it is
            // invisible. The 6 dp padding inside 38 dp leaves a 26 dp glyph.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = text,
                    modifier = Modifier
                        .size(38.dp)
                        .padding(6.dp),
                    tint = iconColor
                )
            }
        }
    }
}
