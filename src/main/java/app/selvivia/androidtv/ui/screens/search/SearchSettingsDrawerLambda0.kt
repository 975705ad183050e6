/*
 * Renders the search settings drawer content as a composable lambda over a column: a preferences
 * header with two toggle rows, a 16 dp gap, then an actions header with two action rows. All
 * values and callbacks are captured in the constructor, so each toggle only shows the captured
 * checked value and reports changes through its callback; the caller must pass the new value back
 * when it recomposes. Only the save-history toggle gets a focus requester, which lets the caller
 * move focus onto it.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.activity.compose.swapHoriz
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.components.GlassActionRow
import app.selvivia.androidtv.ui.components.GlassSectionHeader
import app.selvivia.androidtv.ui.components.GlassToggleRow
import app.selvivia.androidtv.ui.util.delete

/**
 * Drawer body: preference toggles followed by action rows.
 */
class SearchSettingsDrawerLambda0(
    private val saveHistoryEnabled: Boolean,
    private val onSaveHistoryChange: (Boolean) -> Unit,
    private val saveHistoryFocusRequester: FocusRequester,
    private val catalogFiltersEnabled: Boolean,
    private val onCatalogFiltersChange: (Boolean) -> Unit,
    private val onClearHistory: () -> Unit,
    private val clearHistoryEnabled: Boolean,
    private val onSwitchToAddon: () -> Unit,
) : Function3<ColumnScope, GapComposer, Int, Unit> {
  /**
   * Called with the column scope, the composer and a change bitmask; the body does not read the
   * scope.
   */
  override fun invoke(
    scope: ColumnScope,
    composer: GapComposer,
    changed: Int
  ) {
    // The body runs only when the composer agrees, based on bit 0 of changed and on whether bits 0
    // and 4 together differ from 16; otherwise the group is skipped.
    if (composer.shouldExecute(changed and 1, changed and 0x11 != 16)) {
      GlassSectionHeader(stringResource(R.string.search_settings_section_preferences,
          composer),
          modifier = null, composer = composer, changed = 0, increment = 2)
      GlassToggleRow(label =
          stringResource(R.string.search_landing_save_history, composer),
          checked = saveHistoryEnabled, onCheckedChange =
          onSaveHistoryChange, modifier = null, focusRequester =
          saveHistoryFocusRequester, topFocus = null, correctContainerColor = 0L,
          selectionColor = 0L, composer = composer, changed = 0x6000, increment = 232)
      GlassToggleRow(label =
          stringResource(R.string.search_settings_catalog_filters, composer), checked =
          catalogFiltersEnabled, onCheckedChange = onCatalogFiltersChange, modifier =
          null, focusRequester = null, topFocus = null, correctContainerColor = 0L,
          selectionColor = 0L, composer = composer, changed = 0, increment = 248)
      Spacer(modifier = Modifier.height(16.dp), composer = composer)
      GlassSectionHeader(stringResource(R.string.search_settings_section_actions,
          composer),
          modifier = null, composer = composer, changed = 0, increment = 2)
      // The clear-history row can be disabled through clearHistoryEnabled, while the switch row
      // below is always enabled; neither row is marked destructive.
      GlassActionRow(text =
          stringResource(R.string.search_landing_clear_history, composer), onClick =
          onClearHistory,
          modifier = null, corePainter = null, coreContentDescription =
          null, destructive = false, enabled = clearHistoryEnabled,
          delete, topFocus = false, correctContainerColor = 0L,
          selectionColor = 0L, iconVectorFunction = null, composer = composer, changed = 0, increment
          = 3900)
      GlassActionRow(text =
          stringResource(R.string.search_settings_switch_to_addon, composer), onClick =
          onSwitchToAddon,
          modifier = null, corePainter = null, coreContentDescription =
          null, destructive = false, enabled = true,
          swapHoriz, topFocus = false, correctContainerColor = 0L,
          selectionColor = 0L, iconVectorFunction = null, composer = composer, changed = 0, increment
          = 3964)
    }
    else {
      // Skipping keeps the rows already emitted in place without running the body again.
      composer.skipToGroupEnd()
    }
  }
}
