// Stand-in for androidx.tv.material3 (not served by any registry): Button, ListItem and Switch,
// built on the stand-in Surface and on Compose material3's Switch.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

object ButtonDefaults {
    val ContainerShape: Shape = CircleShape
    val ContentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp)

    /**
     * One shape serves every state here, whereas tv material3's ButtonDefaults.shape takes
     * separate focused, pressed and disabled shapes and returns its own ButtonShape.
     */
    fun shape(shape: Shape = ContainerShape) = ClickableSurfaceShape(shape, shape, shape)

    @Composable
    @ReadOnlyComposable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
        contentColor: Color = MaterialTheme.colorScheme.surface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContentColor: Color = MaterialTheme.colorScheme.inverseOnSurface,
        pressedContainerColor: Color = focusedContainerColor,
        pressedContentColor: Color = focusedContentColor,
        disabledContainerColor: Color = containerColor.copy(alpha = 0.4f),
        disabledContentColor: Color = contentColor.copy(alpha = 0.6f),
    ) = ClickableSurfaceDefaults.colors(
        containerColor, contentColor, focusedContainerColor, focusedContentColor,
        pressedContainerColor, pressedContentColor, disabledContainerColor, disabledContentColor,
    )

    /**
     * Only the focused scale can be set here; tv material3's version also takes the resting,
     * pressed and disabled scales.
     */
    fun scale(focusedScale: Float = 1.1f) = ClickableSurfaceDefaults.scale(focusedScale = focusedScale)

    fun glow() = ClickableSurfaceDefaults.glow()

    /**
     * Only the focused-disabled border can be set here; tv material3's version also takes the
     * resting, focused, pressed and disabled borders.
     */
    fun border(focusedDisabledBorder: Border = Border.None) =
        ClickableSurfaceDefaults.border(focusedDisabledBorder = focusedDisabledBorder)
}

/**
 * Takes the ClickableSurface style types, where tv material3's Button takes its own ButtonScale,
 * ButtonGlow, ButtonShape, ButtonColors and ButtonBorder.
 */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    scale: ClickableSurfaceScale = ButtonDefaults.scale(),
    glow: ClickableSurfaceGlow = ButtonDefaults.glow(),
    shape: ClickableSurfaceShape = ButtonDefaults.shape(),
    colors: ClickableSurfaceColors = ButtonDefaults.colors(),
    border: ClickableSurfaceBorder = ButtonDefaults.border(),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    interactionSource: MutableInteractionSource? = null,
    content: @Composable RowScope.() -> Unit,
) {
    Surface(
        onClick = onClick, modifier = modifier, onLongClick = onLongClick, enabled = enabled,
        shape = shape, colors = colors, scale = scale, border = border, glow = glow,
        interactionSource = interactionSource,
    ) {
        ProvideTextStyle(MaterialTheme.typography.labelLarge) {
            Row(
                modifier = Modifier.defaultMinSize(minHeight = 40.dp).padding(contentPadding),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = content,
            )
        }
    }
}

@Immutable
class ListItemShape(val shape: Shape, val focusedShape: Shape, val pressedShape: Shape, val selectedShape: Shape)

/**
 * Has no focused-selected or pressed-selected colours, unlike tv material3's ListItemColors. So a
 * selected row that is focused or pressed takes the plain focused or pressed colours, and only its
 * border tells that it is selected.
 */
@Immutable
class ListItemColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
    val pressedContainerColor: Color,
    val pressedContentColor: Color,
    val selectedContainerColor: Color,
    val selectedContentColor: Color,
    val disabledContainerColor: Color,
    val disabledContentColor: Color,
)

@Immutable
class ListItemScale(val scale: Float, val focusedScale: Float, val pressedScale: Float)

@Immutable
class ListItemBorder(
    val border: Border,
    val focusedBorder: Border,
    val pressedBorder: Border,
    val selectedBorder: Border,
    val focusedSelectedBorder: Border,
    val pressedSelectedBorder: Border,
)

@Immutable
class ListItemGlow(val glow: Glow, val focusedGlow: Glow, val pressedGlow: Glow)

object ListItemDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)) = ListItemShape(shape, shape, shape, shape)

    @Composable
    @ReadOnlyComposable
    fun colors(): ListItemColors {
        val scheme = MaterialTheme.colorScheme
        return ListItemColors(
            containerColor = Color.Transparent,
            contentColor = scheme.onSurface,
            focusedContainerColor = scheme.inverseSurface,
            focusedContentColor = scheme.inverseOnSurface,
            pressedContainerColor = scheme.inverseSurface,
            pressedContentColor = scheme.inverseOnSurface,
            selectedContainerColor = scheme.secondaryContainer.copy(alpha = 0.4f),
            selectedContentColor = scheme.onSecondaryContainer,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = scheme.onSurface.copy(alpha = 0.4f),
        )
    }

    fun scale(scale: Float = 1f, focusedScale: Float = 1.02f) = ListItemScale(scale, focusedScale, scale)

    fun border(
        border: Border = Border.None,
        focusedBorder: Border = border,
        pressedBorder: Border = focusedBorder,
        selectedBorder: Border = border,
        focusedSelectedBorder: Border = focusedBorder,
        pressedSelectedBorder: Border = pressedBorder,
    ) = ListItemBorder(border, focusedBorder, pressedBorder, selectedBorder, focusedSelectedBorder, pressedSelectedBorder)

    fun glow() = ListItemGlow(Glow.None, Glow.None, Glow.None)
}

/** A selectable list row: headline over supporting text, leading and trailing slots. */
@Composable
fun ListItem(
    selected: Boolean,
    onClick: () -> Unit,
    headlineContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onLongClick: (() -> Unit)? = null,
    supportingContent: (@Composable () -> Unit)? = null,
    leadingContent: (@Composable BoxScope.() -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    shape: ListItemShape = ListItemDefaults.shape(),
    colors: ListItemColors = ListItemDefaults.colors(),
    scale: ListItemScale = ListItemDefaults.scale(),
    border: ListItemBorder = ListItemDefaults.border(),
    glow: ListItemGlow = ListItemDefaults.glow(),
    interactionSource: MutableInteractionSource? = null,
) {
    val typography = MaterialTheme.typography
    // A selectable surface: the row tells its selection through semantics.
    TvSurface(onClick, onLongClick, modifier.semantics { this.selected = selected }, enabled, interactionSource, { focused, pressed ->
        when {
            !enabled -> SurfaceLook(shape.shape, colors.disabledContainerColor, colors.disabledContentColor, scale.scale, border.border, glow.glow)
            pressed -> SurfaceLook(
                shape.pressedShape, colors.pressedContainerColor, colors.pressedContentColor, scale.pressedScale,
                if (selected) border.pressedSelectedBorder else border.pressedBorder, glow.pressedGlow,
            )
            focused -> SurfaceLook(
                shape.focusedShape, colors.focusedContainerColor, colors.focusedContentColor, scale.focusedScale,
                if (selected) border.focusedSelectedBorder else border.focusedBorder, glow.focusedGlow,
            )
            selected -> SurfaceLook(shape.selectedShape, colors.selectedContainerColor, colors.selectedContentColor, scale.scale, border.selectedBorder, glow.glow)
            else -> SurfaceLook(shape.shape, colors.containerColor, colors.contentColor, scale.scale, border.border, glow.glow)
        }
    }) {
        Row(
            modifier = Modifier.defaultMinSize(minHeight = 48.dp).padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (leadingContent != null) {
                Box(Modifier.padding(end = 12.dp), contentAlignment = Alignment.Center, content = leadingContent)
            }
            Column(Modifier.weight(1f)) {
                ProvideTextStyle(typography.titleMedium, headlineContent)
                if (supportingContent != null) ProvideTextStyle(typography.bodySmall, supportingContent)
            }
            if (trailingContent != null) {
                Box(Modifier.padding(start = 12.dp)) { trailingContent() }
            }
        }
    }
}

typealias SwitchColors = androidx.compose.material3.SwitchColors

object SwitchDefaults {
    @Composable
    fun colors(
        checkedThumbColor: Color = MaterialTheme.colorScheme.onPrimary,
        checkedTrackColor: Color = MaterialTheme.colorScheme.primary,
        uncheckedThumbColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
        uncheckedTrackColor: Color = MaterialTheme.colorScheme.surfaceVariant,
    ): SwitchColors = androidx.compose.material3.SwitchDefaults.colors(
        checkedThumbColor = checkedThumbColor,
        checkedTrackColor = checkedTrackColor,
        checkedBorderColor = checkedTrackColor,
        uncheckedThumbColor = uncheckedThumbColor,
        uncheckedTrackColor = uncheckedTrackColor,
        uncheckedBorderColor = uncheckedTrackColor,
    )
}

@Composable
fun Switch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: SwitchColors = SwitchDefaults.colors(),
) = androidx.compose.material3.Switch(
    checked, onCheckedChange,
    // Without a handler the switch only shows a state (its row toggles it); semantics still tell it.
    if (onCheckedChange == null) modifier.semantics { toggleableState = ToggleableState(checked) } else modifier,
    enabled = enabled, colors = colors,
)
