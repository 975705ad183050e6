/*
 * Builds the rows of glass panels on one shared clickable surface. GlassRowSurface owns the focus
 * state: it collects a remembered interaction source into a focused flag and passes that flag into
 * its content. The select, action and toggle rows are layouts placed inside that surface, and they
 * colour their text and icons from the flag. RowLabels draws the label and description for the
 * select and action rows. GlassSwitch, GlassSectionHeader and GlassRule are standalone pieces
 * drawn alongside the rows.
 */
package app.selvivia.androidtv.ui.components

import app.selvivia.androidtv.domain.model.ListProvider
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import app.selvivia.androidtv.ui.theme.GlassTokens

/** Size of the icons drawn in glass rows. */
internal val ICON_SIZE = 20.dp

/** One option of a [GlassPopover]. */
data class GlassPopoverOption(val label: String, val selected: Boolean)

/**
 * A rounded row on a glass panel: transparent at rest, [GlassTokens.ActiveFill] when [selected]
 * or focused, with the inset focus ring and white content when focused. [content] is told whether
 * the row has focus.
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
    /**
     * Remembered so the same source survives recomposition. The Surface reports its focus
     * interactions into it, and collecting them yields the focused flag that content receives.
     */
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(GlassTokens.RowRadius)
    /**
     * Focus swaps the fill to ActiveFill and the content to white whatever containerColor is.
     * Disabled rows keep containerColor instead of a dimmed fill. focusedScale 1f stops the row
     * from growing, so focus shows only as colour and the focused border ring.
     */
    Surface(
        onClick = onClick,
        modifier = (if (focusRequester != null) modifier.focusRequester(focusRequester) else modifier)
            .fillMaxWidth(),
        enabled = enabled,
        shape = ClickableSurfaceDefaults.shape(shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = containerColor,
            contentColor = contentColor,
            focusedContainerColor = GlassTokens.ActiveFill,
            focusedContentColor = Color.White,
            disabledContainerColor = containerColor,
            disabledContentColor = GlassTokens.DisabledText,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(GlassTokens.FocusRingWidth, GlassTokens.FocusRing), shape = shape),
        ),
        interactionSource = interaction,
    ) {
        // The padding sits inside the Surface, so the fill, the ring and the click area all cover
        // it.
        Box(Modifier.padding(padding)) { content(focused) }
    }
}

/**
 * A glass row with a [label] and an optional [description]; a selected row leads with a check mark
 * in the accent colour and a medium weight.
 */
@Composable
fun GlassSelectRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    description: String? = null,
    enabled: Boolean = true,
    badgeProviders: Set<ListProvider> = emptySet(),
    containerColor: Color = Color.Transparent,
) {
    // selected is not passed on, so a selected row keeps the transparent or given fill. Selection
    // shows only as the check mark and the medium weight.
    GlassRowSurface(
        onClick = onClick,
        modifier = modifier,
        focusRequester = focusRequester,
        enabled = enabled,
        containerColor = containerColor,
    ) { focused ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The list's providers (Trakt, MDBList, Simkl) lead the row.
            badgeProviders.forEach {
                // Each provider is shown by its name, in the set's iteration order, and each is
                // followed by a 6dp gap.
                Text(it.name, color = GlassTokens.SubtitleText, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.width(6.dp))
            }
            if (selected) {
                Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.secondary)
                Spacer(Modifier.width(8.dp))
            }
            // Medium weight marks a focused or selected row. The label colour itself follows only
            // focus and enabled, inside RowLabels.
            RowLabels(label, description, focused, enabled, if (focused || selected) FontWeight.Medium else FontWeight.Normal)
        }
    }
}

/** A glass row that runs an action: optional leading [icon], [label], [description], and a trailing arrow. */
@Composable
fun GlassActionRow(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    description: String? = null,
    enabled: Boolean = true,
    selected: Boolean = false,
    icon: ImageVector? = null,
    trailingArrow: Boolean = false,
    containerColor: Color = if (selected) GlassTokens.ActiveFill else Color.Transparent,
    accent: Boolean = false,
) {
    // The tint below resolves disabled first, then focused, then accent. For example, an enabled
    // accent row is white when focused and secondary when not. The tint colours only the icon and
    // the arrow, because RowLabels picks the label colour itself.
    GlassRowSurface(
        onClick = onClick,
        modifier = modifier,
        focusRequester = focusRequester,
        selected = selected,
        enabled = enabled,
        containerColor = containerColor,
    ) { focused ->
        val tint = if (!enabled) GlassTokens.DisabledText else if (focused) Color.White
            else if (accent) MaterialTheme.colorScheme.secondary else GlassTokens.RowText
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(ICON_SIZE), tint = tint)
                Spacer(Modifier.width(12.dp))
            }
            // The weighted box takes the remaining width. This pins the arrow to the row's end and
            // lets the label ellipsize before the arrow.
            Box(Modifier.weight(1f)) {
                RowLabels(label, description, focused, enabled, if (focused) FontWeight.Medium else FontWeight.Normal)
            }
            if (trailingArrow) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(18.dp), tint = tint)
            }
        }
    }
}

/** A glass row with a switch at its end; activating it calls [onToggle] with the flipped value. */
@Composable
fun GlassToggleRow(
    label: String,
    checked: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    description: String? = null,
    containerColor: Color = Color.Transparent,
) {
    // Built outside the surface, then invoked with the focus flag as the row's content. The click
    // comes from GlassDrawerToggleAction, given onToggle and checked.
    val body = GlassDrawerRowContent(label, description, checked)
    GlassRowSurface(
        onClick = GlassDrawerToggleAction(onToggle, checked),
        modifier = modifier,
        focusRequester = focusRequester,
        containerColor = containerColor,
    ) { focused -> body(focused) }
}

/** A small switch: accent track with the knob at the end when [checked]. */
@Composable
fun GlassSwitch(checked: Boolean, focused: Boolean) {
    // A checked switch keeps the accent track even when focused. An unchecked one lightens to
    // GhostBorder on focus.
    val track = when {
        checked -> MaterialTheme.colorScheme.secondary
        focused -> GlassTokens.GhostBorder
        else -> GlassTokens.FieldFill
    }
    // The 3dp padding leaves a 30x14 inner area in the 36x20 track, so the 14dp knob fills its
    // height and sits flush at one end.
    Box(
        modifier = Modifier
            .size(width = 36.dp, height = 20.dp)
            .background(track, CircleShape)
            .padding(3.dp),
        contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // The knob is white when checked or focused, and BodyText otherwise.
        Box(Modifier.size(14.dp).background(if (checked || focused) Color.White else GlassTokens.BodyText, CircleShape))
    }
}

/** A small upper-case heading between groups of glass rows. */
@Composable
fun GlassSectionHeader(text: String, modifier: Modifier = Modifier) {
    // Kotlin's uppercase() is locale-independent, so the heading does not change with the device
    // language.
    Text(
        text = text.uppercase(),
        modifier = modifier.padding(horizontal = GlassTokens.RowHorizontalPadding, vertical = 6.dp),
        color = GlassTokens.SectionText,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Draws the label and optional description shared by the select and action rows. The label stays
 * on one line and is ellipsized. Its colour is DisabledText first, then white on focus, and the
 * caller chooses its weight. The description has no line limit.
 */
@Composable
private fun RowLabels(label: String, description: String?, focused: Boolean, enabled: Boolean, weight: FontWeight) {
    Column {
        Text(
            label,
            color = if (!enabled) GlassTokens.DisabledText else if (focused) Color.White else GlassTokens.RowText,
            fontWeight = weight,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (description != null) {
            Text(description, color = GlassTokens.SubtitleText, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** A hairline rule across a glass panel, between groups of rows. */
@Composable
fun GlassRule(modifier: Modifier = Modifier) {
    // Padding comes before height and background, so the hairline is inset by the row padding on
    // both sides and lines up with row text.
    Box(
        modifier
            .fillMaxWidth()
            .padding(horizontal = GlassTokens.RowHorizontalPadding)
            .height(GlassTokens.HairlineWidth)
            .background(GlassTokens.Hairline),
    )
}
