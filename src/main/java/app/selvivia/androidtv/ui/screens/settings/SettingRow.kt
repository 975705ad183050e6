package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite

/**
 * One settings row: [title] with an optional [subtitle] and [description] below it and the
 * current [value] on the trailing edge. A click calls [onClick]; the left arrow calls
 * [onMoveLeft] (back to the category list) when it is set; [onFocused] reports focus.
 * [critical] draws the title in red (destructive actions).
 */
@Composable
fun SettingRow(
    title: String,
    value: String,
    onClick: () -> Unit,
    subtitle: String? = null,
    description: String? = null,
    requester: FocusRequester? = null,
    onFocused: (() -> Unit)? = null,
    onMoveLeft: (() -> Unit)? = null,
    isFirst: Boolean = false,
    isLast: Boolean = false,
    modifier: Modifier? = null,
    critical: Boolean = false,
) {
    val white = LocalPlayerWhite.current
    val secondary = listOfNotNull(subtitle, description)
    ListItem(
        selected = false,
        onClick = onClick,
        headlineContent = { Text(title, color = if (critical) Color(0xFFE57373) else white) },
        supportingContent = if (secondary.isEmpty()) null else {
            { secondary.forEach { Text(it, color = white.copy(alpha = 0.6f)) } }
        },
        trailingContent = if (value.isEmpty()) null else {
            { Text(value, color = white.copy(alpha = 0.8f)) }
        },
        modifier = (modifier ?: Modifier)
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onFocusChanged { if (it.isFocused) onFocused?.invoke() }
            .onPreviewKeyEvent { event ->
                if (onMoveLeft != null && event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
                    onMoveLeft()
                    true
                } else {
                    false
                }
            },
    )
}

/** A section title between groups of rows. */
@Composable
fun SettingSectionHeader(title: String, modifier: Modifier = Modifier) {
    Text(
        text = title,
        color = LocalPlayerWhite.current.copy(alpha = 0.7f),
        style = MaterialTheme.typography.titleSmall,
        modifier = modifier.padding(start = 16.dp, top = 20.dp, bottom = 8.dp),
    )
}
