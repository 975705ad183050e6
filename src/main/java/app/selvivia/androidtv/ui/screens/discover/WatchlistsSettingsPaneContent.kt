/*
 * Passes the Watchlists settings pane arguments to Okio.WatchlistsSettingsPane and alters only the
 * change-flag word.
 */
package app.selvivia.androidtv.ui.screens.discover

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import app.selvivia.androidtv.domain.model.TraktSyncSettings

import okio.Okio

/**
 * settings and onCommit pass through untouched, so any committed TraktSyncSettings reaches the
 * caller only through onCommit.
 */
fun WatchlistsSettingsPaneContent(onBack: () -> Unit, settings: TraktSyncSettings, modifier: Modifier, focusIndex: Int, profileName: String, onCommit: (TraktSyncSettings) -> Unit, `$composer`: Composer?, `$changed`: Int) {
			 // Bit 0 of `$changed` is set before updateChangedFlags.
			 Okio.WatchlistsSettingsPane(onBack, settings, modifier, focusIndex, profileName, onCommit, `$composer`, AnchoredGroupPath.updateChangedFlags(`$changed` or 1))
}
