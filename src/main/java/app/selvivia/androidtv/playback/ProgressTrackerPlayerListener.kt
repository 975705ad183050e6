/*
 * A Player.Listener that copies each play-when-ready and playback-state change into the tracker's
 * flows, then recomputes the platform's keep-screen-on flag. The exception is a pause caused by
 * audio becoming noisy while the current elapsed-realtime is still below noisySuppressUntilMs.
 * That pause is not mirrored, and playback is restarted instead.
 */
package app.selvivia.androidtv.playback

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.selvivia.androidtv.utils.AppLog
import java.util.concurrent.atomic.AtomicLong

class ProgressTrackerPlayerListener(
    val noisySuppressUntilMs: AtomicLong,
    val tracker: ProgressTracker,
    val player: ExoPlayer
) : Player.Listener {
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        if (
            !playWhenReady
            && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY
            && SystemClock.elapsedRealtime() < noisySuppressUntilMs.get()
        ) {
            AppLog.w(
                "FrameRateMatch",
                "Suppressing AUDIO_BECOMING_NOISY pause during display-mode switch",
                null
            )
            // The restart is posted to the main looper and calls play only if the player is not
            // already playing when the post runs.
            Handler(Looper.getMainLooper()).post { if (!player.isPlaying) player.play() }
            return
        }
        tracker._playerPlayWhenReady.value = playWhenReady
        tracker.platform.setKeepScreenOn(_shouldKeepScreenOn(player))
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        tracker._playerPlaybackState.value = playbackState
        tracker.platform.setKeepScreenOn(_shouldKeepScreenOn(player))
    }
}
