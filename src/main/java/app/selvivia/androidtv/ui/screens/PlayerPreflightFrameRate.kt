package app.selvivia.androidtv.ui.screens

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.selvivia.androidtv.playback.isAutoplayPlaceholder
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs a one-shot frame-rate probe in a coroutine when tunneled playback is active
 * and match-frame-rate is enabled.  When the probe resolves a usable fps the switch is applied
 * immediately; otherwise [awaitingFrameRateSwitch] is cleared.
 *
 * Bails early when tunneled/match contract is not met, when the launch URL is missing,
 * belongs to a trailer or is an autoplay placeholder, or when the launch changed while probing.
 */
internal suspend fun preflightFrameRateMatch(
    playerTunneledPlaybackActive: Boolean,
    matchFrameRateActive: Boolean,
    probeComplete: AtomicBoolean,
    launchState: State<PlayerLaunchState?>,
    activity: Activity?,
    noisySuppressUntilMs: AtomicLong,
    frameMatchResult: MutableState<Any?>,
    awaitingFrameRateSwitch: MutableState<Boolean>
) {
    // The URL is captured before the probe suspends, so the check after the probe can tell whether
    // the launch moved on. No launch state or a null URL means there is nothing to probe.
    val url = launchState.value?.url ?: return
    if (!playerTunneledPlaybackActive || !matchFrameRateActive) return
    // Skip preflight for trailers and autoplay placeholders.
    if (launchState.value?.isTrailer == true || isAutoplayPlaceholder(url)) return

    // Give up on the probe after 4 seconds.
    val fps = withTimeoutOrNull(4_000L) {
        // On timeout this yields null, which takes the same path as a failed probe.
        probeFrameRate(url)
    }
    // Bail if the launch changed or a switch has already been applied.
    if (launchState.value?.url != url || probeComplete.get()) return
    // A zero or negative fps counts as no result, so waiting for a switch is cleared rather than
    // applying a bogus rate.
    if (fps != null && fps > 0f) {
        applyFrameRateMatch(
            probeComplete = probeComplete,
            activity = activity,
            launchState = launchState,
            noisySuppressUntilMs = noisySuppressUntilMs,
            frameMatchResult = frameMatchResult,
            awaitingFrameRateSwitch = awaitingFrameRateSwitch,
            fps = fps,
            triggerLabel = "preflight tunneled"
        )
    } else {
        // Probe timed out or returned nothing — stop waiting for a switch.
        awaitingFrameRateSwitch.value = false
    }
}
