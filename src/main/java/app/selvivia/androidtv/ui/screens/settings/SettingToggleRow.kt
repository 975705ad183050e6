package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Switch
import androidx.tv.material3.SwitchDefaults
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite

// Outlined warning triangle, built on first use and cached.
private var _warningIcon: ImageVector? = null
internal val warningIcon: ImageVector
    get() {
        // The first read builds the vector and stores it, and later reads return that same
        // instance instead of rebuilding the paths on every recomposition.
        if (_warningIcon != null) return _warningIcon!!
        return ImageVector.Builder(
            name = "Outlined.Warning",
            defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f,
        ).apply {
            // The black fill only defines the shape, because Icon replaces it with its tint, which
            // is WARNING_AMBER here.
            addPath(
                pathData = PathBuilder().apply {
                    // Triangle
                    moveTo(1f, 21f)
                    // The base runs from (1,21) to (23,21) and the apex sits at (12,2), inside the
                    // 24x24 viewport.
                    horizontalLineToRelative(22f)
                    lineTo(12f, 2f)
                    lineTo(1f, 21f)
                    close()
                    // `!` dot
                    moveTo(13f, 18f)
                    // This is a 2x2 square spanning x 11..13 and y 16..18.
                    horizontalLineToRelative(-2f)
                    verticalLineToRelative(-2f)
                    horizontalLineToRelative(2f)
                    verticalLineToRelative(2f)
                    close()
                    // `!` stem
                    moveTo(13f, 14f)
                    // This is a 2x4 bar spanning x 11..13 and y 10..14, which leaves a gap of 2
                    // above the dot.
                    horizontalLineToRelative(-2f)
                    verticalLineToRelative(-4f)
                    horizontalLineToRelative(2f)
                    verticalLineToRelative(4f)
                    close()
                }.nodes,
                fill = SolidColor(Color.Black),
            )
        }.build().also { _warningIcon = it }
    }

/** Amber used for the warning icon and warning text. */
val WARNING_AMBER = Color(0xFFFFC107)

/**
 * Single-row toggle tile rendered via TV-M3 `ListItem`, with a switch on the
 * trailing edge.
 *
 * @param title the setting label
 * @param checked the current boolean value
 * @param onCheckedChange called with the new value when the user toggles
 * @param modifier optional modifier
 * @param subtitle optional descriptor in the player white at 60% alpha,
 *   shown in the `ListItem` supporting slot.
 * @param warning optional warning line shown below [subtitle] in amber with a
 *   16 dp warning icon prefix.
 * @param focusRequester requester attached to the row, if any.
 * @param onArrowKey invoked when the left arrow (right arrow in RTL) is pressed.
 * @param onFocusRequest optional callback invoked when the row gains focus.
 * @param blockLeft / blockRight set to `true` to stop focus from leaving the
 *   row in that direction.
 */
@Composable
fun SettingToggleRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    warning: String? = null,
    focusRequester: FocusRequester?,
    onArrowKey: () -> Unit,
    onFocusRequest: (() -> Unit)? = null,
    blockLeft: Boolean = false,
    blockRight: Boolean = false,
) {
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // The key that points toward the leading edge: DirectionLeft in LTR, DirectionRight in RTL.
    val forwardKey = if (isRtl) Key.DirectionRight else Key.DirectionLeft
    val white = LocalPlayerWhite.current
    // The whole row is the click target. When checked is true, a click calls
    // onCheckedChange(false). The Switch below gets a null onCheckedChange, so it only shows the
    // state and takes no input of its own.
    ListItem(
        selected = false,
        onClick = { onCheckedChange(!checked) },
        headlineContent = { Text(title) },
        supportingContent = if (subtitle != null || warning != null) {
            {
                // spacedBy only adds the 4 dp between children that are present, so a lone
                // subtitle or warning gets no extra gap.
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (subtitle != null) {
                        Text(text = subtitle, color = white.copy(alpha = 0.6f))
                    }
                    if (warning != null) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = warningIcon,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = WARNING_AMBER,
                            )
                            // This puts 6 dp between the 16 dp icon and the warning text.
                            Spacer(Modifier.width(6.dp))
                            Text(text = warning, color = WARNING_AMBER)
                        }
                    }
                }
            }
        } else null,
        trailingContent = {
            val scheme = MaterialTheme.colorScheme
            Switch(
                checked = checked,
                onCheckedChange = null,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = white,
                    checkedTrackColor = scheme.secondary,
                    uncheckedThumbColor = white.copy(alpha = 0.7f),
                    uncheckedTrackColor = white.copy(alpha = 0.3f),
                ),
            )
        },
        colors = ListItemDefaults.colors(),
        scale = ListItemDefaults.scale(),
        shape = ListItemDefaults.shape(),
        border = ListItemDefaults.border(
            border = Border.None,
            focusedBorder = Border.None,
            pressedBorder = Border.None,
            focusedSelectedBorder = Border.None,
            pressedSelectedBorder = Border.None,
            selectedBorder = Border.None,
        ),
        glow = ListItemDefaults.glow(),
        modifier = modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { state ->
                if (state.isFocused) onFocusRequest?.invoke()
            }
            .onPreviewKeyEvent { event ->
                // Left arrow (right arrow in RTL) is handed to onArrowKey.
                if (event.type == KeyEventType.KeyDown && event.key == forwardKey) {
                    // Consuming the KeyDown here, before focus traversal sees it, stops focus from
                    // moving toward the leading edge and lets onArrowKey decide what happens
                    // instead.
                    onArrowKey()
                    true
                } else {
                    // Key-up events and every other key fall through, so normal focus moves and
                    // clicks still work.
                    false
                }
            }
            .focusProperties {
                // Cancel keeps focus on this row when a move in that direction is requested. In
                // LTR the left arrow is already consumed above, so blockLeft mostly matters in
                // RTL; blockRight is the reverse.
                if (blockLeft) left = FocusRequester.Cancel
                if (blockRight) right = FocusRequester.Cancel
            },
    )
}
