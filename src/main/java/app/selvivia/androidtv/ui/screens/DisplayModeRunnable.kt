/*
 * Runs once to find a display mode with the current physical resolution whose refresh rate fits
 * the video frame rate, and asks the window to use it. run calls applyMatchingDisplayMode, which
 * logs the candidates and stops early when the current rate already fits or nothing fits.
 * Otherwise it sets the lowest fitting mode as the window's preferred mode. run then writes the
 * shared lastChangeTime and the result flag once the outcome is known.
 */
package app.selvivia.androidtv.ui.screens

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.player.DisplayModeResult
import app.selvivia.androidtv.utils.AppLog
import java.util.concurrent.atomic.AtomicLong

/**
 * Switches the window to a same-resolution display mode whose refresh rate is a whole multiple
 * of the video frame rate.
 */
class DisplayModeRunnable(
    private val activity: Activity,
    private val videoFps: Float,
    private val lastChangeTime: AtomicLong,
    state: MutableState<Boolean>,
    private val result: MutableState<Boolean>,
) : Runnable {
    /**
     * The result flag goes false at once unless a switch was requested; after a switch it stays
     * set for another 1500 ms while the display changes.
     */
    override fun run() {
        val applied = applyMatchingDisplayMode()
        if (applied is DisplayModeResult.Applied) {
            // Stores a moment 3000 ms past now, on the elapsedRealtime clock, so anyone reading it
            // must compare against that same clock.
            lastChangeTime.set(SystemClock.elapsedRealtime() + 3000)
            val mainHandler =
                Handler(Looper.getMainLooper())
            // Clear the flag once the display had time to switch.
            mainHandler.postDelayed(
                {
                    result.value =
                        false
                },
                1500L,
            )
        } else {
            result.value = false
        }
    }

    private fun applyMatchingDisplayMode(): DisplayModeResult {
        // A zero or negative frame rate would break the ratio test, so it is treated as having no
        // match.
        if (videoFps <= 0f) return DisplayModeResult.NoCompatibleMode
        val window = activity.window
        val display = activity.windowManager.defaultDisplay ?: return DisplayModeResult.NoCompatibleMode
        val current = display.mode
        val sameResModes = display.supportedModes.filter {
            it.physicalWidth == current.physicalWidth && it.physicalHeight == current.physicalHeight
        }
        AppLog.w(
            "DisplayModeHelper",
            "applyMatchingDisplayMode: videoFps=$videoFps, current=${current.physicalWidth}x${current.physicalHeight}@${current.refreshRate}Hz (id=${current.modeId}), same-res modes=${sameResModes.map { "${it.refreshRate}Hz(id=${it.modeId})" }}",
            null,
        )
        // The current mode is checked first, so a fitting rate never causes a switch, even if
        // another fitting mode exists.
        if (isRateCompatible(current.refreshRate, videoFps)) {
            AppLog.w(
                "DisplayModeHelper",
                "Current rate ${current.refreshRate}Hz already compatible with ${videoFps}fps \u2014 skipping",
                null,
            )
            return DisplayModeResult.AlreadyCompatible
        }
        val compatibleModes = sameResModes.filter { isRateCompatible(it.refreshRate, videoFps) }
        if (compatibleModes.isEmpty()) {
            AppLog.w(
                "DisplayModeHelper",
                "No compatible mode for ${videoFps}fps among ${sameResModes.map { "${it.refreshRate}Hz" }}",
                null,
            )
            return DisplayModeResult.NoCompatibleMode
        }
        // The lowest fitting rate wins: for 25 fps with 50 Hz and 100 Hz offered, the 50 Hz mode
        // is chosen.
        val target = compatibleModes.minByOrNull { it.refreshRate } ?: return DisplayModeResult.NoCompatibleMode
        AppLog.w(
            "DisplayModeHelper",
            "Switching display mode: ${current.refreshRate}Hz \u2192 ${target.refreshRate}Hz (modeId=${target.modeId}, video ${videoFps}fps)",
            null,
        )
        val attributes = window.attributes
        attributes.preferredDisplayModeId = target.modeId
        // Writing the attributes back is what passes the new preferred mode on to the window.
        window.attributes = attributes
        return DisplayModeResult.Applied
    }

    /** True when [refreshRate] is within 0.5% of a whole multiple of [fps]. */
    private fun isRateCompatible(refreshRate: Float, fps: Float): Boolean {
        val ratio = refreshRate / fps
        val rounded = Math.round(ratio).toFloat()
        // Example: 23.976 Hz for 24 fps gives ratio 0.999, rounded 1, error 0.001, so it fits. 60
        // Hz for 23.976 fps gives 2.5025, rounded 3, error about 0.166, so it does not. The
        // rounded >= 1 check rejects rates below half the frame rate, which round to 0.
        return rounded >= 1.0f && Math.abs(ratio - rounded) / rounded < 0.005f
    }
}
