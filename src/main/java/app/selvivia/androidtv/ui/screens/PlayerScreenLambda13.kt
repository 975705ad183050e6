/*
 * Measures a video's frame rate from the presentation timestamps ExoPlayer reports for each frame
 * about to be rendered, then hands the rate to applyFrameRateMatch. Progress lives in atomics
 * shared with whoever built this listener. lastPresentationTimeUs and probeStartUs use
 * Long.MIN_VALUE to mean "not set", frameCount counts frames since the last reset, and probeDone
 * gates the whole probe.
 */
package app.selvivia.androidtv.ui.screens

import android.app.Activity
import android.media.MediaFormat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.media3.common.Format
import androidx.media3.exoplayer.video.VideoFrameMetadataListener

import app.selvivia.androidtv.ui.player.snapToStandardRate
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import app.selvivia.androidtv.ui.player.PlayerLaunchState

internal class PlayerScreenLambda13(
    val probeDone: AtomicBoolean,
    val settingsViewModel: SettingsViewModel,
    val suppressMatch: Boolean,
    val lastPresentationTimeUs: AtomicLong,
    val frameCount: AtomicInteger,
    val probeStartUs: AtomicLong,
    frameRate: MutableFloatState,
    val activity: Activity,
    val launchState: State<PlayerLaunchState?>,
    val noisySuppressUntilMs: AtomicLong,
    val frameMatchResult: MutableState<Any?>,
    val awaitingFrameRateSwitch: MutableState<Boolean>
) : VideoFrameMetadataListener {
    override fun onVideoFrameAboutToBeRendered(
        presentationTimeUs: Long,
        releaseTimeNs: Long,
        format: Format,
        mediaFormat: MediaFormat?
    ) {
        // Runs only while probeDone is false, the matchFrameRate setting is exactly true (null
        // counts as off) and suppressMatch is false.
        val isEnabled = !probeDone.get()
                && settingsViewModel.matchFrameRate.value == true
                && !suppressMatch
        if (isEnabled) {
            val prevPts = lastPresentationTimeUs.get()
            // Discontinuity: more than 500 ms between consecutive frames.
            if (prevPts != Long.Companion.MIN_VALUE && Math.abs(presentationTimeUs - prevPts) > 500_000L) {
                // A jump over 500 ms, such as after a seek, restarts counting so the rate is never
                // measured across the gap. The very first frame skips this check because the
                // stored timestamp is still Long.MIN_VALUE.
                frameCount.set(0)
                probeStartUs.set(Long.Companion.MIN_VALUE)
            }
            lastPresentationTimeUs.set(presentationTimeUs)

            val count = frameCount.incrementAndGet()
            // Frames 1 to 5 are ignored, frame 6 fixes probeStartUs and frames 7 to 14 only
            // advance the count. From frame 15 on, every frame produces a measurement while the
            // probe stays enabled.
            if (count <= 5) {
                // Skip the first 5 frames after a discontinuity.
            } else if (probeStartUs.get() == Long.Companion.MIN_VALUE) {
                probeStartUs.set(presentationTimeUs)
            } else if (count < 15) {
                // Continue collecting.
            } else {
                val durationUs = presentationTimeUs - probeStartUs.get()
                // A zero or negative span would divide by zero or give a negative rate, so nothing
                // is applied and the next frame tries again.
                if (durationUs <= 0L) {
                    // Invalid duration.
                } else {
                    // Frames 6 through count span count - 6 intervals. For example, at count 15
                    // with 24 fps content the span is 375,000 us, giving 9 * 1,000,000 / 375,000 =
                    // 24.
                    val measuredFps = ((count - 6).toFloat()) * 1_000_000f / durationUs
                    snapToStandardRate(measuredFps)
                    if (isEnabled) {
                        applyFrameRateMatch(
                            probeComplete = probeDone,
                            activity = activity,
                            launchState = launchState,
                            noisySuppressUntilMs = noisySuppressUntilMs,
                            frameMatchResult = frameMatchResult,
                            awaitingFrameRateSwitch = awaitingFrameRateSwitch,
                            fps = measuredFps,
                            triggerLabel = "PTS probe"
                        )
                    }
                }
            }
        }
    }
}
