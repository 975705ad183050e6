package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer

/**
 * Player listener that keeps the play-when-ready and duration Compose states in sync with
 * the player. An unknown (negative) duration is stored as 0.
 */
internal class PlayerControlsListener(
    private val playWhenReadyState: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val durationState: MutableLongState,
) : Player.Listener {
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        playWhenReadyState.value = playWhenReady
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // The player reports a negative duration (C.TIME_UNSET) until it knows the length;
        // coercing stores 0 instead.
        durationState.longValue = player.duration.coerceAtLeast(0L)
    }

    /**
     * A timeline change can alter the duration without any playback-state change, so it is
     * refreshed here too.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        durationState.longValue = player.duration.coerceAtLeast(0L)
    }
}
