/*
 * Updates the controller's active cues, reusing its CueTracker while the cue list is unchanged and
 * saving each polled position back to the controller.
 */
package app.selvivia.androidtv.playback

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.extractor.text.CuesWithTiming
import app.selvivia.androidtv.ui.player.CueTracker
import kotlinx.coroutines.delay

/** Keeps TrackController's active cues current for (player, (isPlaying, cues, offset)) updates,
 *  polling the player position every 100 ms while playing. */
class TrackControllerCueCollector(private val controller: TrackController) {

    suspend fun collect(pair: Pair<ExoPlayer, Triple<Boolean, List<CuesWithTiming>, Long>>) {
        val (player, tuple) = pair
        val (isPlaying, cues, seekOffsetMs) = tuple
        // Lists compare by content, so an equal list keeps the existing tracker.
        if (cues != controller.cueTrackerCues) {
            controller.cueTracker = CueTracker(cues)
            controller.cueTrackerCues = cues
        }
        // Uses the last saved position, so new cues or offsets show at once even when paused.
        controller._activeCues.value = controller.cueTracker.getActiveCues(controller.currentPosition, seekOffsetMs)
        if (!isPlaying) return
        // Never ends by itself; it stops only when the coroutine is cancelled during delay.
        while (true) {
            controller.currentPosition = player.currentPosition
            controller._activeCues.value = controller.cueTracker.getActiveCues(controller.currentPosition, seekOffsetMs)
            delay(100)
        }
    }
}
