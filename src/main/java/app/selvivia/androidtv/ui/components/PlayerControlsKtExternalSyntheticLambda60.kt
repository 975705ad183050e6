/*
 * Calls BottomBar again from the 37 values captured at construction, passing each field unchanged
 * in declaration order and then the composer. The trailing Int constructor argument is not stored.
 * The flags are a constant run through updateChangedFlags rather than anything carried from the
 * caller, and invoke reads only its first argument.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.AndroidImageBitmap

import app.selvivia.androidtv.ui.player.ResolvedControlRow

/**
 * Restart lambda for the player's bottom bar.
 */
class PlayerControlsKtExternalSyntheticLambda60(
    val positionMs: Long,
    val durationMs: Long,
    val onSeekBackward: Function0<Unit>,
    val onSeekForward: Function0<Unit>,
    val seekTargetMs: Long,
    val onPlayPause: Function0<Unit>,
    val onShowEpisodes: Function0<Unit>,
    val isPlaying: Boolean,
    val hasEpisodes: Boolean,
    val controlRow: ResolvedControlRow,
    val rowFocusRequesters: Map<*, *>,
    val primaryFocusRequester: FocusRequester,
    val onAudioTrack: Function1<Any?, Unit>,
    val subtitlesVisible: Boolean,
    val subtitleOffsetMs: Long,
    val onSubtitleOffsetChange: Function1<Any?, Unit>,
    val onSubtitleOffsetReset: Function0<Unit>,
    val subtitleFocusRequester: FocusRequester,
    val onSubtitleTrack: Function1<Any?, Unit>,
    val showNextEpisode: Boolean,
    val onNextEpisode: Function0<Unit>,
    val onPreviousEpisode: Function0<Unit>,
    val hasNext: Boolean,
    val hasPrevious: Boolean,
    val onStreams: Function0<Unit>,
    val onSettings: Function0<Unit>,
    val onSubtitles: Function0<Unit>,
    val isLive: Boolean,
    val isBuffering: Boolean,
    val statusText: String,
    val onFocusEnter: Function0<Unit>,
    val onFocusExit: Function0<Unit>,
    val onThumbnailRequest: Function0<Unit>,
    val thumbnail: AndroidImageBitmap?,
    val onProgressFocused: Function0<Unit>,
    val progressFocused: Boolean,
    val modifier: Modifier,
    i: Int
) : Function2<Any?, Any?, Unit> {

    /**
     * The call matches the field list position by position. If a BottomBar parameter is added or
     * reordered, a field must be added or moved to the same place here; otherwise values of
     * matching type shift into the wrong slots.
     */
    override fun invoke(o: Any?, o1: Any?) {
        val composer = o as GapComposer
        // Unlike the progress-row restart bodies, no stored flags are merged in, so each run gives
        // BottomBar the same flag value.
        val updateChangedFlags = Stack.updateChangedFlags(1073741825)
        BottomBar(this.positionMs, this.durationMs, this.onSeekBackward, this.onSeekForward, this.seekTargetMs, this.onPlayPause, this.onShowEpisodes, this.isPlaying, this.hasEpisodes, this.controlRow, this.rowFocusRequesters, this.primaryFocusRequester, this.onAudioTrack, this.subtitlesVisible, this.subtitleOffsetMs, this.onSubtitleOffsetChange, this.onSubtitleOffsetReset, this.subtitleFocusRequester, this.onSubtitleTrack, this.showNextEpisode, this.onNextEpisode, this.onPreviousEpisode, this.hasNext, this.hasPrevious, this.onStreams, this.onSettings, this.onSubtitles, this.isLive, this.isBuffering, this.statusText, this.onFocusEnter, this.onFocusExit, this.onThumbnailRequest, this.thumbnail, this.onProgressFocused, this.progressFocused, this.modifier, composer, updateChangedFlags)
    }
}
