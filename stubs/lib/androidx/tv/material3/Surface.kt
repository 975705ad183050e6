// Stand-in for androidx.tv.material3 (not served by any registry): a focusable, clickable surface
// whose shape, colours, scale, border and glow follow its focused/pressed/disabled state. Built on
// Compose foundation (focusable, key and pointer input, border, shadow).
package androidx.tv.material3

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** An outline; a null shape means the surface's own shape. */
@Immutable
class Border(val border: BorderStroke, val inset: Dp = 0.dp, val shape: Shape? = null) {
    companion object {
        val None = Border(BorderStroke(0.dp, Color.Transparent))
    }
}

/** A coloured shadow behind the surface. */
@Immutable
class Glow(val elevationColor: Color, val elevation: Dp) {
    companion object {
        val None = Glow(Color.Transparent, 0.dp)
    }
}

@Immutable
class ClickableSurfaceShape(val shape: Shape, val focusedShape: Shape, val pressedShape: Shape)

@Immutable
class ClickableSurfaceColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
    val pressedContainerColor: Color,
    val pressedContentColor: Color,
    val disabledContainerColor: Color,
    val disabledContentColor: Color,
)

@Immutable
class ClickableSurfaceScale(val scale: Float, val focusedScale: Float, val pressedScale: Float)

@Immutable
class ClickableSurfaceBorder(
    val border: Border,
    val focusedBorder: Border,
    val pressedBorder: Border,
    val disabledBorder: Border,
    val focusedDisabledBorder: Border,
)

@Immutable
class ClickableSurfaceGlow(val glow: Glow, val focusedGlow: Glow, val pressedGlow: Glow)

object ClickableSurfaceDefaults {
    @Composable
    @ReadOnlyComposable
    fun shape(
        shape: Shape = MaterialTheme.shapes.medium,
        focusedShape: Shape = shape,
        pressedShape: Shape = shape,
    ) = ClickableSurfaceShape(shape, focusedShape, pressedShape)

    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.inverseSurface,
        focusedContentColor: Color = MaterialTheme.colorScheme.inverseOnSurface,
        pressedContainerColor: Color = focusedContainerColor,
        pressedContentColor: Color = focusedContentColor,
        disabledContainerColor: Color = containerColor.copy(alpha = 0.4f),
        disabledContentColor: Color = contentColor.copy(alpha = 0.4f),
    ) = ClickableSurfaceColors(
        containerColor, contentColor, focusedContainerColor, focusedContentColor,
        pressedContainerColor, pressedContentColor, disabledContainerColor, disabledContentColor,
    )

    fun scale(scale: Float = 1f, focusedScale: Float = 1.1f, pressedScale: Float = scale) =
        ClickableSurfaceScale(scale, focusedScale, pressedScale)

    fun border(
        border: Border = Border.None,
        focusedBorder: Border = border,
        pressedBorder: Border = focusedBorder,
        disabledBorder: Border = border,
        focusedDisabledBorder: Border = disabledBorder,
    ) = ClickableSurfaceBorder(border, focusedBorder, pressedBorder, disabledBorder, focusedDisabledBorder)

    fun glow(glow: Glow = Glow.None, focusedGlow: Glow = glow, pressedGlow: Glow = focusedGlow) =
        ClickableSurfaceGlow(glow, focusedGlow, pressedGlow)
}

/** How a surface looks in its present state. */
internal class SurfaceLook(
    val shape: Shape,
    val containerColor: Color,
    val contentColor: Color,
    val scale: Float,
    val border: Border,
    val glow: Glow,
)

@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    shape: ClickableSurfaceShape = ClickableSurfaceDefaults.shape(),
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    border: ClickableSurfaceBorder = ClickableSurfaceDefaults.border(),
    glow: ClickableSurfaceGlow = ClickableSurfaceDefaults.glow(),
    interactionSource: MutableInteractionSource? = null,
    content: @Composable BoxScope.() -> Unit,
) = TvSurface(onClick, onLongClick, modifier, enabled, interactionSource, { focused, pressed ->
    when {
        // A disabled surface borrows the focused or plain shape and scale, and always uses the
        // unfocused glow, because these shape and scale classes hold no disabled values. TV
        // Material's ClickableSurfaceShape and ClickableSurfaceScale carry their own disabled and
        // focused-disabled entries.
        !enabled -> SurfaceLook(
            if (focused) shape.focusedShape else shape.shape, colors.disabledContainerColor,
            colors.disabledContentColor, if (focused) scale.focusedScale else scale.scale,
            if (focused) border.focusedDisabledBorder else border.disabledBorder, glow.glow,
        )
        pressed -> SurfaceLook(
            shape.pressedShape, colors.pressedContainerColor, colors.pressedContentColor,
            scale.pressedScale, border.pressedBorder, glow.pressedGlow,
        )
        focused -> SurfaceLook(
            shape.focusedShape, colors.focusedContainerColor, colors.focusedContentColor,
            scale.focusedScale, border.focusedBorder, glow.focusedGlow,
        )
        else -> SurfaceLook(shape.shape, colors.containerColor, colors.contentColor, scale.scale, border.border, glow.glow)
    }
}, content)

private fun Key.isSelect() = this == Key.DirectionCenter || this == Key.Enter || this == Key.NumPadEnter

/**
 * D-pad centre/Enter presses the surface on key down and clicks on key up; a held key (first
 * repeat) long-clicks instead. Disabled surfaces still take focus but do not click.
 */
@Composable
internal fun TvSurface(
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    modifier: Modifier,
    enabled: Boolean,
    interactionSource: MutableInteractionSource?,
    look: (focused: Boolean, pressed: Boolean) -> SurfaceLook,
    content: @Composable BoxScope.() -> Unit,
) {
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val pressed by source.collectIsPressedAsState()
    val style = look(focused, pressed)
    val scale by animateFloatAsState(style.scale, label = "surfaceScale")
    val click by rememberUpdatedState(onClick)
    val longClick by rememberUpdatedState(onLongClick)
    val keyPress = remember { KeyPress() }
    val glowModifier = if (style.glow.elevation > 0.dp) {
        Modifier.shadow(style.glow.elevation, style.shape, ambientColor = style.glow.elevationColor, spotColor = style.glow.elevationColor)
    } else Modifier
    // Border.inset is never read, so the outline is drawn right on the surface edge whatever inset
    // is given. In TV Material the inset leaves space between the border and the surface.
    val borderModifier = if (style.border.border.width > 0.dp) {
        Modifier.border(style.border.border, style.border.shape ?: style.shape)
    } else Modifier
    Box(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                role = Role.Button
                if (enabled) {
                    onClick { click(); true }
                    longClick?.let { onLongClick { it(); true } }
                } else disabled()
            }
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .then(glowModifier)
            .background(style.containerColor, style.shape)
            .then(borderModifier)
            .onKeyEvent { event ->
                if (!enabled || !event.key.isSelect()) return@onKeyEvent false
                when (event.type) {
                    KeyEventType.KeyDown -> {
                        if (event.nativeKeyEvent.repeatCount == 0) {
                            keyPress.longClicked = false
                            keyPress.press = PressInteraction.Press(androidx.compose.ui.geometry.Offset.Zero)
                                .also { source.tryEmit(it) }
                        } else if (!keyPress.longClicked && longClick != null) {
                            keyPress.longClicked = true
                            longClick?.invoke()
                        }
                        true
                    }
                    KeyEventType.KeyUp -> {
                        keyPress.press?.let { source.tryEmit(PressInteraction.Release(it)) }
                        keyPress.press = null
                        if (!keyPress.longClicked) click()
                        true
                    }
                    else -> false
                }
            }
            .pointerInput(enabled) {
                if (enabled) {
                    detectTapGestures(
                        onLongPress = { longClick?.invoke() },
                        onTap = { click() },
                    )
                }
            }
            .focusable(interactionSource = source),
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(LocalContentColor provides style.contentColor) { content() }
    }
}

private class KeyPress {
    var press: PressInteraction.Press? = null
    var longClicked = false
}
