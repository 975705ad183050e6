/*
 * Shows a dimmed full-screen overlay with a fixed-width panel holding a title, two toggle rows and
 * two action rows. The panel keeps no state of its own: each toggle reports its new value through
 * a callback, and the caller must pass that value back in as the checked flag. A Back key release
 * that reaches the overlay without being consumed calls onDismiss. When the content first enters
 * composition, focus is sent to the save-history toggle through the caller's FocusRequester.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R

@Composable
fun SearchSettingsDialogContent(
    onDismiss: () -> Unit,
    dialogBackground: Color,
    saveHistoryEnabled: Boolean,
    onToggleSaveHistory: (Boolean) -> Unit,
    firstRow: FocusRequester,
    applyCatalogFilters: Boolean,
    onToggleApplyCatalogFilters: (Boolean) -> Unit,
    clearHistoryEnabled: Boolean,
    onClearHistory: () -> Unit,
    onSwitchToAddon: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.75f), RectangleShape)
            .onKeyEvent { event ->
                if (event.key == Key.Back && event.type == KeyEventType.KeyUp) {
                    // Only the key release is acted on, so the key-down event still returns false
                    // and passes on.
                    onDismiss()
                    // Returning true consumes the release so that handlers further up do not also
                    // receive it.
                    true
                } else {
                    false
                }
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(400.dp)
                .background(dialogBackground, RoundedCornerShape(16.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.search_settings_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = Color.White,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)
            )
            // This row is the only one given a requester, and it is the one the effect below
            // focuses; without it the request would fail and FocusFirstRowEffect would swallow the
            // failure.
            SettingsToggleRow(
                text = stringResource(R.string.search_landing_save_history),
                checked = saveHistoryEnabled,
                onToggle = onToggleSaveHistory,
                focusRequester = firstRow
            )
            SettingsToggleRow(
                text = stringResource(R.string.search_settings_catalog_filters),
                checked = applyCatalogFilters,
                onToggle = onToggleApplyCatalogFilters,
                focusRequester = null
            )
            // This row can be disabled through clearHistoryEnabled, while the switch-to-addon row
            // below is always enabled.
            SettingsActionRow(
                text = stringResource(R.string.search_landing_clear_history),
                enabled = clearHistoryEnabled,
                onClick = onClearHistory
            )
            SettingsActionRow(
                text = stringResource(R.string.search_settings_switch_to_addon),
                enabled = true,
                onClick = onSwitchToAddon
            )
        }
    }
    // Keyed on Unit, so focus moves only once on entry and not again when a toggle change causes
    // recomposition.
    LaunchedEffect(Unit) { FocusFirstRowEffect(firstRow)() }
}
