/*
 * Wraps DiscoverScreen with the same parameters. `$default` passes through as given, and only the
 * change-flag word is altered.
 */
package app.selvivia.androidtv.ui.screens.discover

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.FocusStateViewModel

/**
 * customScreenId may be null and is handed on unchanged. This wrapper reads none of its arguments.
 */
fun DiscoverScreenContent(activeProfile: Profile, onOpenDetails: (Any?, Any?, Any?) -> Unit, modifier: Modifier, focusStateViewModel: FocusStateViewModel, customScreenId: Int?, `$composer`: Composer?, `$changed`: Int, `$default`: Int) {
			 // The `or 1` sets the lowest flag bit before updateChangedFlags.
			 DiscoverScreen(activeProfile, onOpenDetails, modifier, focusStateViewModel, customScreenId, `$composer`, AnchoredGroupPath.updateChangedFlags(`$changed` or 1), `$default`)
}
