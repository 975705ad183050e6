/*
 * Holds every argument of PlayerControlsPane so that the pane can be run later as a (GapComposer,
 * Int) -> Unit, calling it with these arguments and the composer it is given.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

import app.selvivia.androidtv.ui.player.PlayerSettingsCallbacks

import okio.internal.EocdRecord

internal class PlayerControlsPaneContent(
    private val callbacks: PlayerSettingsCallbacks,
    private val landingOptions: ArrayList<String>,
    private val landingPickOpen: Boolean,
    private val onLandingSelect: (Boolean) -> Unit,
    private val onDismiss: () -> Unit,
    private val landingListState: LazyListState,
    private val requesters: PaneRequesters,
    private val record: EocdRecord,
    private val modifier: Modifier,
    private val changed: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changedFlags: Int) {
        // The captured changed value goes to Stack.updateChangedFlags with its lowest bit set; for
        // changed = 6 that passes 6 or 1 = 7.
        PlayerControlsPane(
            callbacks,
            landingOptions,
            landingPickOpen,
            onLandingSelect,
            onDismiss,
            landingListState,
            requesters,
            record,
            modifier,
            composer,
            Stack.updateChangedFlags(changed or 1),
        )
    }
}
