/*
 * Shows one subtitle track as a TV ListItem: the label as the headline, optional muted supporting
 * lines, and a check icon when the track is selected. Its modifier chain attaches the optional
 * focus requester, blocks vertical focus from leaving past the first and last rows, reports focus
 * gains, and takes D-pad left before the item sees it.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.LocalContentColor
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

/**
 * One subtitle track in the subtitle menu: the track label, with the addon name and the addon's
 * subtitle id as supporting lines, and a check on the selected track. The first and last rows stop
 * vertical focus at the list's ends; D-pad left calls [onNavigateLeft].
 */
@Composable
internal fun SubtitleTrackRow(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    language: String?,
    addon: String?,
    addonId: String?,
    focusRequester: FocusRequester?,
    isFirst: Boolean,
    isLast: Boolean,
    onFocused: () -> Unit,
    onNavigateLeft: () -> Unit,
) {
    // Joins whichever of language and addon are present: "en" and "X" give "en · X", one alone
    // stays as it is, and both null give an empty string, which becomes null.
    val supportingText = listOfNotNull(language, addon).joinToString(" · ").ifEmpty { null }
    // selected drives the ListItem's own selected styling, while the check icon below is added
    // separately.
    ListItem(
        selected = isSelected,
        onClick = onClick,
        headlineContent = { Text(text = label, maxLines = 1) },
        modifier = Modifier
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties {
                // Cancel makes an up press on the first row, or a down press on the last, go
                // nowhere instead of leaving the list.
                if (isFirst) up = FocusRequester.Cancel
                if (isLast) down = FocusRequester.Cancel
            }
            .onFocusChanged { if (it.isFocused) onFocused() }
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
                    // The preview handler runs before the item's own key handling, so D-pad left
                    // is taken here on key-down and never moves focus on its own.
                    onNavigateLeft()
                    // Consuming the event stops the default left focus search.
                    true
                } else {
                    // Every other key and event type passes through, so select, up and down work
                    // as usual.
                    false
                }
            },
        supportingContent = if (supportingText == null && addonId == null) null else {
            {
                // Each line is optional; the secondary one is the addon's own subtitle id.
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // The first line appears only when language or addon is present, at half
                    // alpha.
                    if (supportingText != null) {
                        Text(
                            text = supportingText,
                            style = MaterialTheme.typography.bodySmall,
                            color = LocalContentColor.current.copy(alpha = 0.5f),
                        )
                    }
                    // The addon id line is dimmer still, at 35 % alpha, and can appear on its own
                    // when there is no language or addon.
                    if (addonId != null) {
                        Text(
                            text = addonId,
                            style = MaterialTheme.typography.bodySmall,
                            color = LocalContentColor.current.copy(alpha = 0.35f),
                        )
                    }
                }
            }
        },
        trailingContent = if (isSelected) {
            { Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(20.dp)) }
        } else {
            // An unselected track has no trailing slot at all.
            null
        },
    )
}
