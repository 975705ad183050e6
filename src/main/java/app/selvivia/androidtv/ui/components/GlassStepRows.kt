/*
 * Provides the stepping and choice rows of glass panels. GlassSliderRow keeps a remembered pending
 * value that its Left/Right key handler steps, clamps and reports. It passes the pending value and
 * the incoming value to GlassDrawerStepRow, whose result is drawn beside the label with the row's
 * focus flag. GlassStepGlyph draws a single − or + glyph. GlassPillRow is a scrolling strip of
 * pill surfaces, each filtering Left, Back and Escape, so the strip can hand focus back through
 * onPivotLeft.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text

import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * A glass row that steps a number: D-pad Left/Right move [value] by [step] inside [range] and
 * report it through [onChange]. The value shows between − and + glyphs, formatted by
 * [valueLabel] in a [valueLabelWidth] dp slot. [deEmphasizeWhenUnfocused] dims the row at rest.
 */
@Composable
fun GlassSliderRow(
    label: String,
    value: Int,
    onChange: (Int) -> Unit,
    range: IntRange,
    modifier: Modifier = Modifier,
    step: Int = 1,
    valueLabel: (Int) -> String = { it.toString() },
    valueLabelWidth: Int = 56,
    focusRequester: FocusRequester? = null,
    deEmphasizeWhenUnfocused: Boolean = false,
) {
    // Seeded from value only on first composition and not reset when value changes later. Each
    // step builds on this pending value, so several quick presses add up before the caller
    // recomposes with a new value.
    val pending = remember { mutableIntStateOf(value) }
    // Rebuilt when value, range, valueLabel or valueLabelWidth change. pending is passed as the
    // same state object each time.
    val stepper = remember(value, range, valueLabel, valueLabelWidth) {
        GlassDrawerStepRow(value, pending, range, valueLabel, valueLabelWidth)
    }
    // Select does nothing; the row reacts only to Left and Right.
    GlassRowSurface(
        onClick = {},
        modifier = modifier.onPreviewKeyEvent { event ->
            val delta = when (event.key) {
                // Other keys return false here, before the event type is checked, so Up, Down and
                // Select keep their normal handling.
                Key.DirectionLeft -> -step
                Key.DirectionRight -> step
                else -> return@onPreviewKeyEvent false
            }
            // Only KeyDown steps. The KeyUp of Left or Right is still consumed below, so focus
            // never leaves the row sideways.
            if (event.type == KeyEventType.KeyDown) {
                // coerceIn throws for an empty range, so range must hold at least one value. For
                // example, with range 0..10, step 3 and pending 9, Right gives 12, which is
                // clamped to 10, and onChange(10) fires. The next Right gives 10 again, so nothing
                // is reported.
                val next = (pending.intValue + delta).coerceIn(range)
                if (next != pending.intValue) {
                    pending.intValue = next
                    onChange(next)
                }
            }
            true
        },
        focusRequester = focusRequester,
    ) { focused ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(if (deEmphasizeWhenUnfocused && !focused) 0.6f else 1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted label fills the space left of the stepper. With
            // deEmphasizeWhenUnfocused, the whole row, stepper included, draws at 60% opacity
            // while unfocused.
            Text(
                label,
                modifier = Modifier.weight(1f),
                color = if (focused) Color.White else GlassTokens.RowText,
                style = MaterialTheme.typography.bodyMedium,
            )
            stepper(focused)
        }
    }
}

/** One − or + glyph of a stepping row, dimmed when it cannot step further. */
@Composable
fun GlassStepGlyph(icon: ImageVector, description: String, enabled: Boolean, focused: Boolean) {
    // The circular backing shows only when the glyph can still step and the row is focused. The
    // tint checks enabled before focus, so a glyph at its limit stays DisabledText even when
    // focused.
    Box(
        modifier = Modifier
            .size(24.dp)
            .background(if (focused && enabled) GlassTokens.FieldFill else Color.Transparent, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            icon,
            contentDescription = description,
            modifier = Modifier.size(16.dp),
            tint = if (!enabled) GlassTokens.DisabledText else if (focused) Color.White else GlassTokens.RowText,
        )
    }
}

/**
 * A labelled strip of pills, one per option; the [selected] one is filled and clicking another
 * calls [onSelect]. Left from the first pill calls [onPivotLeft] and, with [handleBackKeys], so
 * does Back. [isActive] false dims the label.
 */
@Composable
fun GlassPillRow(
    label: String,
    options: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    optionLabel: (String) -> String,
    modifier: Modifier = Modifier,
    isActive: Boolean? = null,
    onPivotLeft: (() -> Unit)? = null,
    leftPivotFocus: FocusRequester? = null,
    enabled: Boolean = true,
    handleBackKeys: Boolean = false,
) {
    // An isActive of null counts as active; only an explicit false dims the label.
    Column(modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(
            label,
            color = if (isActive == false) GlassTokens.DisabledText else GlassTokens.SectionText,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.padding(horizontal = GlassTokens.RowHorizontalPadding),
        )
        // Scrolls sideways, so a strip wider than the panel still fits.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = GlassTokens.RowHorizontalPadding, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            options.forEachIndexed { index, option ->
                val isSelected = option == selected
                // leaves is true for Left on the first pill, or for Back or Escape on any pill
                // when handleBackKeys is set. Without onPivotLeft these keys fall through to
                // default handling. Otherwise both KeyDown and KeyUp are consumed, and onPivotLeft
                // runs on KeyUp only, so one press makes one call.
                val pivot = Modifier.onPreviewKeyEvent { event ->
                    val leaves = (index == 0 && event.key == Key.DirectionLeft) ||
                        (handleBackKeys && (event.key == Key.Back || event.key == Key.Escape))
                    if (!leaves || onPivotLeft == null) return@onPreviewKeyEvent false
                    if (event.type == KeyEventType.KeyUp) onPivotLeft()
                    true
                }
                // Clicking the already selected pill does not call onSelect again. leftPivotFocus
                // attaches only to the selected pill, so requesting it focuses the current choice;
                // if no option equals selected, no pill carries it. At rest the selected pill has
                // a FocusRing border and the others GhostBorder, and a focused pill turns white
                // with OnAccent text.
                Surface(
                    onClick = { if (!isSelected) onSelect(option) },
                    modifier = pivot.then(
                        if (isSelected && leftPivotFocus != null) Modifier.focusRequester(leftPivotFocus) else Modifier,
                    ),
                    enabled = enabled,
                    shape = ClickableSurfaceDefaults.shape(CircleShape),
                    colors = ClickableSurfaceDefaults.colors(
                        containerColor = if (isSelected) GlassTokens.ActiveFill else Color.Transparent,
                        contentColor = GlassTokens.RowText,
                        focusedContainerColor = Color.White,
                        focusedContentColor = GlassTokens.OnAccent,
                    ),
                    scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
                    border = ClickableSurfaceDefaults.border(
                        border = Border(BorderStroke(GlassTokens.HairlineWidth, if (isSelected) GlassTokens.FocusRing else GlassTokens.GhostBorder), shape = CircleShape),
                    ),
                ) {
                    Text(
                        optionLabel(option),
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
