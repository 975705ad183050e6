package app.selvivia.androidtv.ui.screens

import android.app.Activity
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.selvivia.androidtv.ui.player.FrameRatePreflightKt
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.snapToStandardRate
import app.selvivia.androidtv.utils.AppLog
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Matches the display to [fps] once per item: the first source that reports a rate (format,
 * preflight probe or frame timestamps) wins. The rate is snapped to a standard one, kept in
 * [frameMatchResult], and the mode switch runs on the main thread through [DisplayModeRunnable],
 * which clears [awaitingFrameRateSwitch] and holds off noisy-audio pauses while the display
 * switches.
 */
internal fun applyFrameRateMatch(
    probeComplete: AtomicBoolean,
    activity: Activity?,
    launchState: State<PlayerLaunchState?>,
    noisySuppressUntilMs: AtomicLong,
    frameMatchResult: MutableState<Any?>,
    awaitingFrameRateSwitch: MutableState<Boolean>,
    fps: Float,
    triggerLabel: String,
) {
    if (!probeComplete.compareAndSet(false, true)) return
    val rate = snapToStandardRate(fps)
    AppLog.w("FrameRateMatch", "Matching ${rate}fps (from ${fps}fps, $triggerLabel) for \"${launchState.value?.title}\"", null)
    frameMatchResult.value = rate
    if (activity == null) {
        awaitingFrameRateSwitch.value = false
        return
    }
    activity.runOnUiThread(
        DisplayModeRunnable(activity, rate, noisySuppressUntilMs, awaitingFrameRateSwitch, awaitingFrameRateSwitch)
    )
}

/**
 * Reads the frame rate of the video track at [url] from its first sample timestamps, before the
 * player has decoded anything; null for streaming manifests, a stream without video, or one that
 * cannot be read. Results are cached by URL.
 */
internal suspend fun probeFrameRate(url: String): Float? {
    val path = Uri.parse(url).path.orEmpty().lowercase()
    if (FrameRatePreflightKt.MANIFEST_SUFFIXES.any { path.endsWith(it as String) }) return null
    (FrameRatePreflightKt.cache[url] as? Float)?.let { return it }
    val fps = withContext(Dispatchers.IO) {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(url, emptyMap())
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            } ?: return@withContext null
            extractor.selectTrack(track)
            val sampleTimesUs = ArrayList<Long>()
            while (sampleTimesUs.size < 32) {
                val time = extractor.sampleTime
                if (time < 0L) break
                sampleTimesUs += time
                if (!extractor.advance()) break
            }
            FrameRatePreflightKt.frameRateFromSampleTimesUs(sampleTimesUs)
        } catch (e: Exception) {
            AppLog.w("FrameRateMatch", "Frame-rate probe failed: ${e.message}", null)
            null
        } finally {
            extractor.release()
        }
    }
    if (fps != null) FrameRatePreflightKt.cache[url] = fps
    return fps
}
