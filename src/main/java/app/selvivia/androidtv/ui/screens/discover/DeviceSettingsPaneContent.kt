/*
 * Passes every argument of the Settings → Device pane unchanged to Okio.DeviceSettingsPane and
 * alters only the change-flag word.
 */
package app.selvivia.androidtv.ui.screens.discover

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

import okio.Okio

/**
 * Settings → Device pane.
 */
fun DeviceSettingsPaneContent(onBack: () -> Unit, modifier: Modifier, viewModel: SettingsViewModel, focusIndex: Int, profileName: String, onOpenProfileSettings: (Any?) -> Unit, `$composer`: Composer?, `$changed`: Int) {
			 // Bit 0 of `$changed` is set before the value goes through updateChangedFlags. All
			 // other arguments keep their order.
			 Okio.DeviceSettingsPane(onBack, modifier, viewModel, focusIndex, profileName, onOpenProfileSettings, `$composer`, AnchoredGroupPath.updateChangedFlags(`$changed` or 1))
}
