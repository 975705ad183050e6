/*
 * Renders StreamsTakeoverContent with the captured titles, stream lists, loading state and error
 * text, and resolves the "currently playing" label from resources on each composition. Stream
 * selection goes through a remembered callback that also captures the focus owner, the close
 * action, the visibility state and the last-interaction time. The refresh action is passed only
 * when the UI state marks streams as refreshable.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableLongState
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.unit.DpKt

import app.selvivia.androidtv.MainActivityExternalSyntheticLambda3
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.playback.PlaybackUiState
import app.selvivia.androidtv.ui.takeover.ScrimRowFills
import app.selvivia.androidtv.ui.takeover.StreamsTakeoverContent
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus

import okio.internal.EocdRecord

/**
 * Content lambda for the streams takeover shown from the player controls.
 */
class PlayerControlsKtExternalSyntheticLambda6(
    val actions: PlayerControlsActions,
    val title: String,
    val subtitle: String,
    val detail: String,
    val addons: List<*>,
    val streams: List<*>,
    val streamsByAddon: Map<*, *>,
    val loading: Boolean,
    val currentStream: Stream?,
    val selectedAddon: String,
    val entryFocus: TakeoverEntryFocus,
    val onStreamSelected: Function2<Any?, Any?, Unit>,
    val focusOwner: FocusOwner,
    val onClose: Function0<Unit>,
    val errorMessage: String,
    val uiState: PlaybackUiState,
    val takeoverVisible: MutableState<Boolean>,
    val lastInteractionMs: ParcelableSnapshotMutableLongState
) : Function2<Any?, Any?, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?, o1: Any?) {
        val composer = o as GapComposer
        val intValue = o1 as Int
        // When the low two bits of the flags equal 2, false is passed as the second argument to
        // shouldExecute; when it returns false, the takeover is not redrawn and skipToGroupEnd
        // keeps the earlier output.
        if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
            val currentPlaying = DpKt.stringResource(R.string.player_streams_current_playing, composer)
            val onStreamsRefresh = this.actions.onStreamsRefresh
            // Refreshing is only offered when the current state allows it.
            val onRefresh = if (!this.uiState.streamsRefreshable) null else onStreamsRefresh
            val record: EocdRecord = ScrimRowFills
            // Only onStreamSelected, focusOwner (compared by instance) and onClose key the
            // remembered callback. A new takeoverVisible or lastInteractionMs with the same three
            // keys keeps the earlier callback and the state objects it captured.
            val changed = composer.changed(this.onStreamSelected) or composer.changedInstance(this.focusOwner) or composer.changed(this.onClose)
            var remembered = composer.rememberedValue()
            if (changed || remembered === Composer.Empty) {
                val lambda = MainActivityExternalSyntheticLambda3(this.onStreamSelected, this.focusOwner, this.onClose, this.takeoverVisible, this.lastInteractionMs, 7)
                composer.updateRememberedValue(lambda)
                remembered = lambda
            }
            // The remembered callback goes in the selection slot, null and ScrimRowFills fill the
            // next two slots, and onRefresh, which may be null, comes last before the composer.
            StreamsTakeoverContent(this.title, this.subtitle, this.detail, this.addons, this.streams, this.streamsByAddon, this.loading, this.currentStream, this.selectedAddon, currentPlaying, this.entryFocus, remembered as Function2<Any?, Any?, Unit>, null, record, this.errorMessage, onRefresh, composer, 0, 4096)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
