/*
 * Composes the player's bottom bar from values captured at construction. Each run reads the
 * captured snapshot states once, builds or reuses a set of callbacks held in the composer's
 * remembered slots, and passes everything to BottomBar positionally, with a modifier pinned to the
 * bottom centre of the enclosing box. Callbacks that capture only MutableState holders are created
 * once. Callbacks that capture a player, focus owner, state object or lambda are rebuilt when
 * Compose reports that input changed. Slots are matched by position, so the sequence of
 * rememberedValue and changed calls must stay the same on every run.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`GapComposer$$ExternalSyntheticLambda0`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.ParcelableSnapshotMutableLongState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda4`
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.media3.exoplayer.ExoPlayer
import app.selvivia.androidtv.MainActivityPlayerLambda
import app.selvivia.androidtv.domain.model.StatusLinePosition
import app.selvivia.androidtv.ui.SelviViaAppOnSizeChanged
import app.selvivia.androidtv.ui.focus.InitialFocusLambda
import app.selvivia.androidtv.ui.player.PlayerSettingsCallbacks
import app.selvivia.androidtv.ui.player.ResolvedControlRow
import app.selvivia.androidtv.ui.player.SubtitlePlaybackState
import app.selvivia.androidtv.ui.screens.grid.GridScreenStateLambda

/**
 * A composable body as an object: invoking it with a composer and a changed-flags word composes
 * the bar once, using only the values given here.
 */
class BottomBarContent(
    private val subtitleState: SubtitlePlaybackState,
    private val thumbnailState: State<*>,
    private val showControls: Boolean,
    private val statusText: String,
    private val positionMs: Long,
    private val durationMs: Long,
    private val speedState: State<*>,
    private val volumeState: State<*>,
    private val player: ExoPlayer,
    private val focusOwner: FocusOwner,
    private val controlRow: ResolvedControlRow,
    private val tracks: Map<*, *>,
    private val playRequester: FocusRequester,
    private val onSeek: (Any?) -> Unit,
    private val onPlayPause: () -> Unit,
    private val settingsRequester: FocusRequester,
    private val onSkipBack: () -> Unit,
    private val canSkipBack: Boolean,
    private val canSkipForward: Boolean,
    private val onSkipForward: () -> Unit,
    private val canSeekBack: Boolean,
    private val canSeekForward: Boolean,
    private val onRewind: () -> Unit,
    private val lookupState: State<*>,
    private val lastInteractionMs: ParcelableSnapshotMutableLongState,
    private val uiHidden: MutableState<Boolean>,
    private val loadingState: State<*>,
    private val showSubtitles: MutableState<Boolean>,
    private val callbacks: PlayerSettingsCallbacks,
    private val focusIndex: ParcelableSnapshotMutableIntState,
    private val settingsOpen: MutableState<Boolean>,
    private val episodesOpen: MutableState<Boolean>,
    private val audioOpen: MutableState<Boolean>,
    private val subtitlesOpen: MutableState<Boolean>,
    private val pauseTimeMs: ParcelableSnapshotMutableLongState,
    private val focusRequested: MutableState<Boolean>,
    private val openSpeed: MutableState<Boolean>,
    private val openVolume: MutableState<Boolean>,
    private val openSettings: MutableState<Boolean>,
    private val openEpisodes: MutableState<Boolean>,
) : Function2<GapComposer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p0: GapComposer, p1: Int) {
        // The body runs unless the low two bits of p1 equal 2. For example, p1 = 2 gives (2 and 3)
        // == 2, so the second argument is false and the bar may be skipped, while p1 = 0 gives
        // true and it always runs.
        if (p0.shouldExecute(p1 and 1, (p1 and 3) != 2)) {
            // Snapshot states are read here, inside composition, so a later change to any of them
            // makes this body run again.
            val longValue = lastInteractionMs.longValue
            // True whenever any subtitle track is selected, whether it is embedded or external.
            val hasSubtitleTrack = subtitleState.selectedTrack != null
            val notHidden = !uiHidden.value
            // The thumbnail state must hold an AndroidImageBitmap or null, and the loading state
            // must hold a non-null Boolean, or these casts throw.
            val thumbnail = thumbnailState.value as AndroidImageBitmap?
            val controlsShown = showControls || loadingState.value as Boolean
            val externalTrack = subtitleState.isExternalTrack()
            val offsetMs = subtitleState.offsetMs
            val subtitlesShown = showSubtitles.value
            // The status text reaches the bar only when the chosen position is BOTTOM. Every other
            // position passes null.
            val statusLine = if (callbacks.statusLine == StatusLinePosition.BOTTOM) statusText else null
            // Alignment in BoxScopeInstance only takes effect when this content sits inside a Box.
            val alignedModifier = with(BoxScopeInstance) { Modifier.align(Alignment.BottomCenter) }

            // Each callback is cached in the composition and rebuilt only when its captured inputs change.
            var sizeChangeAction = p0.rememberedValue()
            // Composer.Empty marks a slot that was never written. A slot with no change check is
            // therefore filled on the first run and then reused for as long as the slot lives.
            if (sizeChangeAction === Composer.Empty) {
                sizeChangeAction = SelviViaAppOnSizeChanged(focusIndex, 3)
                p0.updateRememberedValue(sizeChangeAction)
            }
            // onSizeChanged calls the remembered callback with the new size each time the bar's
            // laid-out size changes.
            val sizedModifier = alignedModifier.onSizeChanged(sizeChangeAction as (IntSize) -> Unit)

            // changed compares speedState with the value stored at the last run and stores the new
            // one. A different state object forces a fresh lambda, so the bar never keeps one that
            // reads the old state.
            val speedChanged = p0.changed(speedState)
            var speedStateAction = p0.rememberedValue()
            if (speedChanged || speedStateAction === Composer.Empty) {
                speedStateAction = GridScreenStateLambda(speedState, 9)
                p0.updateRememberedValue(speedStateAction)
            }

            val volumeChanged = p0.changed(volumeState)
            var volumeStateAction = p0.rememberedValue()
            if (volumeChanged || volumeStateAction === Composer.Empty) {
                volumeStateAction = GridScreenStateLambda(volumeState, 10)
                p0.updateRememberedValue(volumeStateAction)
            }

            // A non-short-circuit or is used so that both changedInstance calls always run. Each
            // one uses its own slot, and skipping one would shift every slot after it.
            val playerChanged = p0.changedInstance(player) or p0.changedInstance(focusOwner)
            var playerAction = p0.rememberedValue()
            if (playerChanged || playerAction === Composer.Empty) {
                playerAction = MainActivityPlayerLambda(player, focusOwner, settingsOpen, episodesOpen, audioOpen, 5)
                p0.updateRememberedValue(playerAction)
            }

            // Opening subtitles clears focus, sets episodesOpen to false and subtitlesOpen to
            // true. The holders never change identity, so only a new focus owner triggers a
            // rebuild.
            val subtitlesOwnerChanged = p0.changedInstance(focusOwner)
            var openSubtitlesAction = p0.rememberedValue()
            if (subtitlesOwnerChanged || openSubtitlesAction === Composer.Empty) {
                openSubtitlesAction = FocusClearLambda(focusOwner, episodesOpen, subtitlesOpen, 4)
                p0.updateRememberedValue(openSubtitlesAction)
            }

            // Captures uiHidden and pauseTimeMs, neither of which is change-checked, so it is
            // created once.
            var uiHiddenChange = p0.rememberedValue()
            if (uiHiddenChange === Composer.Empty) {
                uiHiddenChange = `Recomposer$$ExternalSyntheticLambda4`(uiHidden, 14, pauseTimeMs)
                p0.updateRememberedValue(uiHiddenChange)
            }

            // Rebuilt whenever onSeek differs, so a seek never reaches a stale callback.
            val seekChanged = p0.changed(onSeek)
            var seekChange = p0.rememberedValue()
            if (seekChanged || seekChange === Composer.Empty) {
                seekChange = `Recomposer$$ExternalSyntheticLambda4`(onSeek, 15, pauseTimeMs)
                p0.updateRememberedValue(seekChange)
            }

            val playPauseChanged = p0.changed(onPlayPause)
            var playPauseAction = p0.rememberedValue()
            if (playPauseChanged || playPauseAction === Composer.Empty) {
                // Play/pause first runs onPlayPause and only then stamps pauseTimeMs with the
                // current time.
                playPauseAction = InvokeAndStampLambda(onPlayPause, pauseTimeMs, 1)
                p0.updateRememberedValue(playPauseAction)
            }

            // Captures only the focusRequested holder, so it is created once.
            var focusRequestedChange = p0.rememberedValue()
            if (focusRequestedChange === Composer.Empty) {
                focusRequestedChange = InitialFocusLambda(focusRequested, 4)
                p0.updateRememberedValue(focusRequestedChange)
            }

            // Captures the player together with episodesOpen and pauseTimeMs. Only a new player
            // instance rebuilds it.
            val episodesPlayerChanged = p0.changedInstance(player)
            var playerEpisodesAction = p0.rememberedValue()
            if (episodesPlayerChanged || playerEpisodesAction === Composer.Empty) {
                playerEpisodesAction = `GapComposer$$ExternalSyntheticLambda0`(player, episodesOpen, pauseTimeMs, 10)
                p0.updateRememberedValue(playerEpisodesAction)
            }

            // Speed, volume, settings and episodes follow one pattern. Each one closes
            // episodesOpen and raises its own flag; for example, the volume action sets
            // episodesOpen to false and openVolume to true.
            val speedOwnerChanged = p0.changedInstance(focusOwner)
            var openSpeedAction = p0.rememberedValue()
            if (speedOwnerChanged || openSpeedAction === Composer.Empty) {
                openSpeedAction = FocusClearLambda(focusOwner, episodesOpen, openSpeed, 0)
                p0.updateRememberedValue(openSpeedAction)
            }

            val volumeOwnerChanged = p0.changedInstance(focusOwner)
            var openVolumeAction = p0.rememberedValue()
            if (volumeOwnerChanged || openVolumeAction === Composer.Empty) {
                openVolumeAction = FocusClearLambda(focusOwner, episodesOpen, openVolume, 1)
                p0.updateRememberedValue(openVolumeAction)
            }

            val rewindChanged = p0.changed(onRewind)
            var rewindAction = p0.rememberedValue()
            if (rewindChanged || rewindAction === Composer.Empty) {
                // Rewind stamps pauseTimeMs after onRewind returns, just as play/pause does.
                rewindAction = InvokeAndStampLambda(onRewind, pauseTimeMs, 0)
                p0.updateRememberedValue(rewindAction)
            }

            val settingsOwnerChanged = p0.changedInstance(focusOwner)
            var openSettingsAction = p0.rememberedValue()
            if (settingsOwnerChanged || openSettingsAction === Composer.Empty) {
                openSettingsAction = FocusClearLambda(focusOwner, episodesOpen, openSettings, 2)
                p0.updateRememberedValue(openSettingsAction)
            }

            val episodesOwnerChanged = p0.changedInstance(focusOwner)
            var openEpisodesAction = p0.rememberedValue()
            if (episodesOwnerChanged || openEpisodesAction === Composer.Empty) {
                openEpisodesAction = FocusClearLambda(focusOwner, episodesOpen, openEpisodes, 3)
                p0.updateRememberedValue(openEpisodesAction)
            }

            // Rebuilt when lookupState changes, the same way as the speed and volume actions.
            val lookupChanged = p0.changed(lookupState)
            var lookupStateAction = p0.rememberedValue()
            if (lookupChanged || lookupStateAction === Composer.Empty) {
                lookupStateAction = GridScreenStateLambda(lookupState, 8)
                p0.updateRememberedValue(lookupStateAction)
            }

            // Arguments are positional and must match BottomBar's parameter order. The remembered
            // values come back as Any? and are cast to function types, so a wrong type would fail
            // here.
            BottomBar(
                positionMs,
                durationMs,
                speedStateAction as () -> Unit,
                volumeStateAction as () -> Unit,
                longValue,
                playerAction as () -> Unit,
                openSubtitlesAction as () -> Unit,
                hasSubtitleTrack,
                notHidden,
                controlRow,
                tracks,
                playRequester,
                uiHiddenChange as (Any?) -> Unit,
                externalTrack,
                offsetMs,
                seekChange as (Any?) -> Unit,
                playPauseAction as () -> Unit,
                settingsRequester,
                focusRequestedChange as (Any?) -> Unit,
                subtitlesShown,
                playerEpisodesAction as () -> Unit,
                onSkipBack,
                canSkipBack,
                canSkipForward,
                onSkipForward,
                openSpeedAction as () -> Unit,
                openVolumeAction as () -> Unit,
                canSeekBack,
                canSeekForward,
                statusLine,
                rewindAction as () -> Unit,
                openSettingsAction as () -> Unit,
                openEpisodesAction as () -> Unit,
                thumbnail,
                lookupStateAction as () -> Unit,
                controlsShown,
                sizedModifier,
                p0,
                1073741824
            )
        } else {
            // With nothing changed, the composer keeps the bar from the previous run and skips
            // over its group.
            p0.skipToGroupEnd()
        }
    }
}
