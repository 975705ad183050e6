/*
 * Renders two TV action buttons: one with a text label and an optional icon, and one with only an
 * icon whose description can appear as a floating label while it has focus. Each button records
 * its own focus in local state and uses it to pick the container and content colors. Each also
 * fixes its outer width in dp from a float. When a GlassBackdrop is given, a glass frame and art
 * fill are drawn behind a transparent surface. The text button sends clicks through
 * tvLongPressable when it has a long-press handler. The icon button uses a custom Layout that
 * reports only the button's size, so the label hangs outside its bounds.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import app.selvivia.androidtv.R

private val ActionButtonShape = RoundedCornerShape(8.dp)
private val ActionButtonUnfocusedContainer = Color(0xFF404040)
private val ActionButtonFocusedContent = Color(0xFF151515)

/**
 * Sizes are plain floats in dp units and become Dp with .dp where they are used. The icon button's
 * default width is the height constant, so it defaults to 32dp wide.
 */
internal const val ACTION_BUTTON_WIDTH = 210f
internal const val ACTION_BUTTON_HEIGHT = 32f
internal const val ACTION_ICON_BUTTON_WIDTH = ACTION_BUTTON_HEIGHT

@Composable
internal fun ActionButton(
    text: String,
    icon: ImageVector? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = true,
    focusRequester: FocusRequester? = null,
    onLongClick: (() -> Unit)? = null,
    width: Float = ACTION_BUTTON_WIDTH,
    backdrop: GlassBackdrop? = null,
    height: Dp? = null,
) {
    val loadingText = stringResource(R.string.loading)
    // Keyed on onClick, so the wrapper is rebuilt only when a different handler is passed and
    // stays the same across other recompositions.
    val clickAction: () -> Unit = remember(onClick) { { onClick() } }
    // Set by the Surface's onFocusChanged and read to choose colors, so the focused look comes
    // from this state rather than from the surface's own focus colors.
    var focused by remember { mutableStateOf(false) }
    val focusColor = MaterialTheme.colorScheme.secondary
    // Focus takes precedence: a focused button is the theme's secondary color even over glass. An
    // unfocused button with a backdrop is transparent so the art shows through, and any other
    // button is solid grey.
    val container = when {
        focused -> focusColor
        backdrop != null -> Color.Transparent
        else -> ActionButtonUnfocusedContainer
    }
    val content =
        if (focused) {
            ActionButtonFocusedContent
        } else {
            Color.White
        }
    val fixedWidth = width
    val buttonHeight = height
    val fill = Modifier.fillMaxWidth(1f)
    // The Box fixes the width and the Surface fills it. With a backdrop, the Box carries the glass
    // frame in the button's shape, and the art is sized to the Box by matchParentSize.
    Box(
        modifier = Modifier
            .width(fixedWidth.dp)
            .then(if (backdrop != null) Modifier.glassFrame(shape = ActionButtonShape) else Modifier),
        contentAlignment = Alignment.TopStart,
    ) {
        if (backdrop != null) {
            GlassArtFill(backdrop.artUrl, Modifier.matchParentSize())
        }
        // With a long-press handler the clicks are delivered by tvLongPressable instead of the surface.
        val surfaceOnClick: () -> Unit = if (onLongClick != null) remember { {} } else clickAction
        Surface(
            onClick = surfaceOnClick,
            modifier =
                modifier
                    .then(fill)
                    .onFocusChanged { focused = it.isFocused }
                    .then(
                        if (onLongClick != null) {
                            // tvLongPressable gets both the long-press handler and a short-click
                            // wrapper, which is remembered on onClick just as clickAction is.
                            Modifier.tvLongPressable(onLongClick, remember(onClick) { { onClick() } })
                        } else {
                            Modifier
                        },
                    )
                    .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
            shape = ClickableSurfaceDefaults.shape(shape = ActionButtonShape),
            colors =
                ClickableSurfaceDefaults.colors(
                    containerColor = container,
                    focusedContainerColor = container,
                    pressedContainerColor = focusColor.copy(alpha = 0.7f),
                    disabledContainerColor = Color.White.copy(alpha = 0.1f),
                ),
            scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        ) {
            Row(
                modifier = (fill.then(
                    if (buttonHeight != null) {
                        Modifier.height(buttonHeight)
                    } else {
                        Modifier
                    },
                ))
                    .padding(horizontal = 6.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (icon != null) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = content,
                    )
                }
                Text(
                    text = text,
                    fontWeight = FontWeight.Medium,
                    overflow = if (buttonHeight != null) TextOverflow.Ellipsis else TextOverflow.Clip,
                    maxLines = if (buttonHeight != null) 1 else Int.MAX_VALUE,
                    style = MaterialTheme.typography.bodyMedium,
                    color = content,
                )
            }
        }
    }
}

@Composable
internal fun ActionIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    width: Float = ACTION_ICON_BUTTON_WIDTH,
    backdrop: GlassBackdrop? = null,
    height: Dp? = null,
    showLabel: Boolean = false,
    focusLabelGap: Float = 4f,
    focusLabelAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    circular: Boolean = false,
) {
    var focused by remember { mutableStateOf(false) }
    val focusColor = MaterialTheme.colorScheme.secondary
    val content =
        if (focused) {
            ActionButtonFocusedContent
        } else {
            Color.White
        }
    val fixedWidth = width
    val buttonHeight = height
    val fill = Modifier.fillMaxWidth(1f)
    val shown = showLabel
    // A circular button ignores the backdrop, so it gets no glass frame or art, and its unfocused
    // container is transparent instead.
    val buttonBackdrop = backdrop?.takeIf { !circular }
    val shape = if (circular) CircleShape else ActionButtonShape
    val container = when {
        focused -> focusColor
        circular || buttonBackdrop != null -> Color.Transparent
        else -> ActionButtonUnfocusedContainer
    }
    // Holds up to two children in order: index 0 is the button Box, and index 1 is the label,
    // which exists only while it is shown.
    Layout(
        content = {
            Box(
                modifier = Modifier
                    .width(fixedWidth.dp)
                    .then(if (buttonBackdrop != null) Modifier.glassFrame(shape = shape) else Modifier),
                contentAlignment = Alignment.TopStart,
            ) {
                if (buttonBackdrop != null) {
                    GlassArtFill(buttonBackdrop.artUrl, Modifier.matchParentSize())
                }
                Surface(
                    onClick = onClick,
                    modifier =
                        modifier
                            .then(fill)
                            .onFocusChanged { focused = it.isFocused }
                            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
                    shape = ClickableSurfaceDefaults.shape(shape = shape),
                    colors =
                        ClickableSurfaceDefaults.colors(
                            containerColor = container,
                            focusedContainerColor = container,
                            pressedContainerColor = focusColor.copy(alpha = 0.7f),
                        ),
                    scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
                ) {
                    Row(
                        modifier = (fill.then(
                            if (buttonHeight != null) {
                                Modifier.height(buttonHeight)
                            } else {
                                Modifier
                            },
                        ))
                            .padding(horizontal = 6.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon carries contentDescription for accessibility, because this
                        // button has no visible text of its own.
                        Icon(
                            imageVector = icon,
                            contentDescription = contentDescription,
                            modifier = Modifier.size(18.dp),
                            tint = content,
                        )
                        // Empty line keeps the row as tall as a text button.
                        Text(
                            text = "",
                            fontWeight = FontWeight.Medium,
                            minLines = 1,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
            if (shown && focused) {
                Text(
                    text = contentDescription,
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White,
                    maxLines = 1,
                    softWrap = false,
                )
            }
        },
        modifier = Modifier,
        measurePolicy = remember(focusLabelAlignment, focusLabelGap) {
            // Remembered on the alignment and the gap, the two values the placement reads. The
            // button takes the incoming constraints. The label is measured with empty Constraints,
            // so it keeps its full single-line width even when that is wider than the button.
            MeasurePolicy { measurables, constraints ->
                val button = measurables[0].measure(constraints)
                val label = measurables.getOrNull(1)?.measure(Constraints())
                // The layout reports only the button's size, so the label is drawn outside these
                // bounds and takes no space from neighbouring items.
                layout(button.width, button.height) {
                    button.placeRelative(0, 0)
                    if (label != null) {
                        // x comes from the alignment within the button's width. With
                        // CenterHorizontally, a 100px label over an 84px button gives (84 − 100) /
                        // 2 = −8, so the label overhangs each side by 8px. y puts the label below
                        // the button, using focusLabelGap.toInt() as a pixel offset, so the
                        // default 4f gives 4px.
                        label.placeRelative(
                            x = focusLabelAlignment.align(
                                size = label.width,
                                space = button.width,
                                layoutDirection = layoutDirection,
                            ),
                            y = button.height + focusLabelGap.toInt(),
                        )
                    }
                }
            }
        },
    )
}
