/*
 * Builds the search settings drawer entirely from caller-owned state. Each toggle and action row
 * only shows the values passed in and forwards input to its callback, so a toggle changes only
 * when the caller recomposes with a new value. One remembered FocusRequester, shared by the drawer
 * and the save-history row, puts focus on that row when the drawer opens.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.components.GlassActionRow
import app.selvivia.androidtv.ui.components.GlassDrawer
import app.selvivia.androidtv.ui.components.GlassSectionHeader
import app.selvivia.androidtv.ui.components.GlassToggleRow

/**
 * Search settings drawer (source-level form of SearchSettingsDrawerLambda0): the two preference
 * toggles, then clear history and the switch to addon search.
 */
@Composable
fun SearchSettingsDrawer(
    saveHistoryEnabled: Boolean,
    onSaveHistoryChange: (Boolean) -> Unit,
    catalogFiltersEnabled: Boolean,
    onCatalogFiltersChange: (Boolean) -> Unit,
    clearHistoryEnabled: Boolean,
    onClearHistory: () -> Unit,
    onSwitchToAddon: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered so that GlassDrawer and the first toggle row get the same instance across
    // recompositions. A fresh requester on each pass would give the drawer a target that is not
    // attached to the row.
    val firstRow = remember { FocusRequester() }
    GlassDrawer(
        onDismiss = onDismiss,
        title = stringResource(R.string.search_settings_title),
        initialFocusRequester = firstRow,
    ) {
        GlassSectionHeader(stringResource(R.string.search_settings_section_preferences))
        // This is the only row given the shared requester, so the drawer's initial focus lands
        // here and not on the catalog filters toggle below.
        GlassToggleRow(
            label = stringResource(R.string.search_landing_save_history),
            checked = saveHistoryEnabled,
            onToggle = onSaveHistoryChange,
            focusRequester = firstRow,
        )
        GlassToggleRow(
            label = stringResource(R.string.search_settings_catalog_filters),
            checked = catalogFiltersEnabled,
            onToggle = onCatalogFiltersChange,
        )
        Spacer(Modifier.height(16.dp))
        GlassSectionHeader(stringResource(R.string.search_settings_section_actions))
        // Only this action row follows a caller flag; when clearHistoryEnabled is false, the row
        // is shown disabled.
        GlassActionRow(
            label = stringResource(R.string.search_landing_clear_history),
            onClick = onClearHistory,
            enabled = clearHistoryEnabled,
            icon = Icons.Default.Delete,
        )
        // Always enabled, unlike the clear-history row above.
        GlassActionRow(
            label = stringResource(R.string.search_settings_switch_to_addon),
            onClick = onSwitchToAddon,
            enabled = true,
            icon = Icons.Default.SwapHoriz,
        )
    }
}
