/*
 * Holds every argument of PlayerControls as a field so the composable call can be created in one
 * place and run later through invoke. The fields are fixed at construction, so each call renders
 * the controls with the values captured then.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.media3.exoplayer.ExoPlayer
import app.selvivia.androidtv.playback.PlaybackUiState
import app.selvivia.androidtv.playback.trickplay.TrickplayLoader
import app.selvivia.androidtv.ui.player.AudioSettingsCallbacks
import app.selvivia.androidtv.ui.player.PlayerSettingsCallbacks
import app.selvivia.androidtv.ui.player.SubtitlePlaybackState
import app.selvivia.androidtv.ui.player.SubtitleSettingsCallbacks
import app.selvivia.androidtv.ui.player.SubtitleStyleCallbacks
import kotlinx.coroutines.flow.Flow

/**
 * Fields are passed to PlayerControls by position, so their order must stay the same as that
 * function's parameters; adding or reordering one on either side means changing both.
 */
class PlayerControlsLambda12(
    val player: ExoPlayer,
    val suggestedTitle: String?,
    val modifier: Modifier,
    val uiState: PlaybackUiState,
    val playbackActions: PlayerControlsActions,
    val canSeek: Boolean,
    val subtitleSyncState: SubtitlePlaybackState,
    val canPause: Boolean,
    val showControlsInitially: Boolean,
    val trickplayLoader: TrickplayLoader?,
    val secondaryText: String?,
    val subtitleStyleCallbacks: SubtitleStyleCallbacks,
    val audioSettingsCallbacks: AudioSettingsCallbacks?,
    val subtitleSettingsCallbacks: SubtitleSettingsCallbacks?,
    val playerSettings: PlayerSettingsCallbacks?,
    val resumePositionMs: Long?,
    val canAdvanceEpisodes: Boolean,
    val isLive: Boolean,
    val seekStepSeconds: Int,
    val progressTimelineFlow: Flow<PlaybackTimelineSnapshot>?,
) {

    @Composable
    operator fun invoke() { PlayerControls(player, suggestedTitle, modifier, uiState, playbackActions, canSeek, subtitleSyncState, canPause, showControlsInitially, trickplayLoader, secondaryText, subtitleStyleCallbacks, audioSettingsCallbacks, subtitleSettingsCallbacks, playerSettings, resumePositionMs, canAdvanceEpisodes, isLive, seekStepSeconds, progressTimelineFlow) }
}
