package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.Job

/**
 * Cleanup run when the player controls leave the composition:
 * 1. Cancel the pending seek job.
 * 2. If no seek is in progress (direction 0 and nothing pending), stop here.
 * 3. Otherwise resume playback if the player was playing before the seek, and report
 *    `false` to [onSeekingChanged].
 */
class SeekEffectDisposable(
    private val player: ExoPlayer,
    private val onSeekingChanged: (Boolean) -> Unit,
    private val seekJob: MutableState<Job?>,
    private val seekDirection: MutableIntState,
    private val seekPending: MutableState<Boolean>,
    private val wasPlayingBeforeSeek: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        // Cancelled before any check, so a pending seek job cannot act once the controls are gone.
        seekJob.value?.cancel()
        // No seek is active, so there is nothing to undo: no play() call and no seeking report.
        if (seekDirection.intValue == 0 && !seekPending.value) return
        // Resumes only if playback was running before the seek, so a paused player stays paused.
        if (wasPlayingBeforeSeek.value) player.play()
        onSeekingChanged(false)
    }
}
