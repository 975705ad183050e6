/*
 * Starts frame-rate matching from the video decoder's input format as soon as that format reports
 * a usable frame rate. It passes its shared probe flag, noise-suppression deadline and Compose
 * states straight into applyFrameRateMatch along with the format's fps. preflightFrameRateMatch
 * reads the same probeComplete flag and skips its own switch when it is set.
 */
package app.selvivia.androidtv.ui.screens

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

internal class FrameRateFormatListener(
    private val probeComplete: AtomicBoolean,
    private val settingsViewModel: SettingsViewModel,
    private val isTrailerPlayback: Boolean,
    private val activity: Activity?,
    private val launchState: State<PlayerLaunchState?>,
    private val noisySuppressUntilMs: AtomicLong,
    private val frameMatchResult: MutableState<Any?>,
    private val awaitingFrameRateSwitch: MutableState<Boolean>
) : AnalyticsListener {
    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
        // Media3 reports an unknown rate as a negative NO_VALUE, so the positive check drops those
        // formats; a null matchFrameRate setting counts as disabled, and trailers never switch.
        if (format.frameRate > 0f && !probeComplete.get() &&
            settingsViewModel.matchFrameRate.value == true && !isTrailerPlayback
        ) {
            // The fps goes through unrounded, for example 23.976f.
            applyFrameRateMatch(
                probeComplete = probeComplete,
                activity = activity,
                launchState = launchState,
                noisySuppressUntilMs = noisySuppressUntilMs,
                frameMatchResult = frameMatchResult,
                awaitingFrameRateSwitch = awaitingFrameRateSwitch,
                fps = format.frameRate,
                triggerLabel = "format.frameRate"
            )
        }
    }
}
