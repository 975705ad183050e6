/*
 * Draws a focusable TV filter chip on a tv-material3 clickable Surface: an optional leading icon,
 * a label, provider badges, an optional trailing icon and an optional loading spinner. A local
 * focus flag sets the content tint and a secondary-colour outline added to the caller's modifier,
 * while the Surface switches to the active fill on focus by itself. When a long-press handler is
 * given, both handlers go to tvLongPressable and the Surface gets an empty click lambda. Badge
 * drawables and descriptions come from badgeRes.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ListProvider
import app.selvivia.androidtv.ui.theme.GlassTokens
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite

/**
 * Shared by the Surface shape, its thin stroke and the focus outline, so all three use the same
 * 8dp corners.
 */
val ChipShape = RoundedCornerShape(8.dp)

/**
 * Reusable filter chip.
 *
 *  - Normal-weight bodyMedium label
 *  - ChipShape radius 8
 *  - States:
 *      unselected → transparent bg, white @ 0.72 content, white @ 0.08 stroke
 *      selected   → white @ 0.25 bg, white content
 *      focused    → GlassTokens.ActiveFill bg, white content, secondary outline
 *      disabled   → never shown as selected
 */
@Composable
fun Chip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    leadingIcon: ImageVector? = null,
    // Provider source badges rendered after the label.
    // The set defines which badges to show; rendering order is enum ordinal.
    providers: Set<ListProvider> = emptySet(),
    trailingIcon: ImageVector? = null,
    isDisabled: Boolean = false,
    focusRequester: FocusRequester?,
    onFocus: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    // Dims the content and shows a thin progress spinner over it
    loading: Boolean = false,
    horizontalPadding: Dp? = null,
) {
    // Holds focus, not pointer hover; it starts false, so content is dimmed until the first focus
    // event arrives.
    var hovered by remember { mutableStateOf(false) }

    // Disabled wins over selected: selected = true with isDisabled = true gives a transparent
    // background and 0.72 content, like an unselected chip.
    val isActive = selected && !isDisabled
    val white = LocalPlayerWhite.current

    val chipFill = GlassTokens.ActiveFill

    val bgColor = if (isActive) white.copy(alpha = 0.25f) else Color.Transparent
    val lineColor = white.copy(alpha = 0.08f)
    // Unselected and unfocused gives white at alpha 0.72; focused or active gives full white.
    val effectiveForeground = if (hovered || isActive) white else white.copy(alpha = 0.72f)
    val effectiveFontWeight = FontWeight.Normal

    // Clicks are routed through tvLongPressable when a long-press handler is set.
    val surfaceOnClick = if (onLongClick != null) remember { {} } else onClick

    // The focus listener and outline are chained after the caller's modifier, so they apply
    // whatever modifier is passed.
    val interactionModifier = modifier
        .then(if (onLongClick != null) Modifier.tvLongPressable(onLongClick, onClick) else Modifier)
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .onFocusChanged {
            // Also runs on blur with isFocused false, which resets the tint and hides the outline.
            hovered = it.isFocused
            if (it.isFocused) {
                // Called on each focus gain, never on focus loss.
                onFocus?.invoke()
            }
        }
        .border(
            GlassTokens.FocusOutlineWidth,
            if (hovered) MaterialTheme.colorScheme.secondary else Color.Transparent,
            ChipShape,
        )

    // The Surface picks chipFill on focus by itself; a focused scale of 1.0 keeps the chip's size,
    // and focusedBorder None leaves the outer outline as the only focus ring.
    Surface(
        onClick = surfaceOnClick,
        modifier = interactionModifier,
        shape = ClickableSurfaceDefaults.shape(shape = ChipShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = bgColor,
            focusedContainerColor = chipFill,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.0f),
        border = ClickableSurfaceDefaults.border(
            border = Border(
                border = BorderStroke(1.dp, lineColor),
                shape = ChipShape,
            ),
            focusedBorder = Border.None,
        ),
    ) {
        // An explicit horizontalPadding wins; otherwise an empty label gives 5dp and any text
        // gives 8dp.
        val hPad = horizontalPadding ?: if (label.isEmpty()) 5.dp else 8.dp
        // Stacks the spinner over the row, centred, instead of placing it in the row.
        Box(contentAlignment = Alignment.Center) {
        // Only the row is dimmed to 0.4 while loading, so the spinner stays at full white.
        Row(
            modifier = Modifier
                .padding(horizontal = hPad, vertical = 5.dp)
                .then(if (loading) Modifier.alpha(0.4f) else Modifier),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (leadingIcon != null) {
                // An icon-only chip draws it at 16dp, one next to a label at 14dp.
                Icon(
                    imageVector = leadingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(if (label.isEmpty()) 16.dp else 14.dp),
                    tint = effectiveForeground,
                )
            }
            // Skipping the Text for an empty label avoids an extra 6dp gap from spacedBy.
            if (label.isNotEmpty()) {
                Text(
                    text = label,
                    color = effectiveForeground,
                    fontWeight = effectiveFontWeight,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Source badges in enum order.
            ListProvider.entries.filter { it in providers }.forEach { p ->
                val (resId, contentDescription) = p.badgeRes()
                // Badges are tinted with the foreground colour, so they dim and brighten with
                // focus like the text. A set of {SIMKL, TRAKT} draws TRAKT first, then SIMKL.
                Image(
                    painter = painterResource(resId),
                    contentDescription = contentDescription,
                    modifier = Modifier.size(14.dp),
                    colorFilter = ColorFilter.tint(effectiveForeground),
                )
            }
            if (trailingIcon != null) {
                Icon(
                    imageVector = trailingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = effectiveForeground,
                )
            }
        }
        if (loading) {
            // Drawn at full white over the dimmed row, 14dp with a 2dp stroke.
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                color = white,
                strokeWidth = 2.dp,
            )
        }
        } // Box
    }
}

/** The source badge of a list provider: its drawable and its content description. */
internal fun ListProvider.badgeRes(): Pair<Int, String> = when (this) {
    // The when has no else branch, so every new ListProvider entry must get a branch here before
    // the code compiles.
    ListProvider.TRAKT -> R.drawable.trakt_logo_2 to "Trakt"
    ListProvider.MDBLIST -> R.drawable.mdblist_logo to "MDBList"
    ListProvider.SIMKL -> R.drawable.simkl_logo to "Simkl"
}
