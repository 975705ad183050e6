package app.selvivia.androidtv.playback

import androidx.media3.common.BasePlayer
import androidx.media3.exoplayer.ExoPlayer
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.delay

/** Collects (isPlaying, player) pairs: saves progress as "stop" when playback stops and as "start" once it starts. */
class ProgressTrackerPlaybackCollector(private val tracker: ProgressTracker) {

    suspend fun collect(pair: Pair<Boolean, ExoPlayer>) {
        val (playing, player) = pair
        // Only changes against tracker.wasPlaying act; an update with the same playing state does
        // nothing.
        if (tracker.wasPlaying.value && !playing) {
            // A freeze while seeking is not a real stop — don't scrobble a spurious "stop"
            if (tracker.isSeeking.value) { AppLog.w("PlayerDebug", "Seek freeze — suppressing scrobble transition", null); return }
            // Save only when the exit-save rules allow it for the pause collector
            if (wantsExitSave(ExitSavePath.PauseCollector, tracker.session.launchState.contentId, tracker.exitSavedContentId, tracker.backgroundSavedContentId))
                tracker.saveProgress(player, "stop")
            // Not reached on a seek freeze, so wasPlaying stays true and the next pause still
            // counts as a stop.
            tracker.wasPlaying.value = false
        } else if (!tracker.wasPlaying.value && playing) {
            // Wait up to 10 s for the player to actually report playing
            val deadline = System.currentTimeMillis() + 10_000L
            // Checks every 500 ms, so at most about 20 checks before the 10 s deadline.
            while (!(player as BasePlayer).isPlaying && System.currentTimeMillis() < deadline) {
                delay(500)
            }
            if (player.isPlaying) tracker.saveProgress(player, "start")
            // Set even when no "start" was saved, so the start is not retried for this playback.
            tracker.wasPlaying.value = true
        }
    }
}
