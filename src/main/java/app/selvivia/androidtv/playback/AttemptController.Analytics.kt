package app.selvivia.androidtv.playback

import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData

import app.selvivia.androidtv.R
import app.selvivia.androidtv.utils.AppLog

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Player analytics listener: logs decoder and format details and handles
 * load errors for the current playback attempt.
 */
class Analytics(
    private val controller: AttemptController,
    val player: ExoPlayer,
) : AnalyticsListener {

    /**
     * Three stages run in order, each returning early: cached-link handoff, a single 5xx retry,
     * then the user-facing error. Only the last sets error lines, reports diagnostics and flags
     * the error.
     */
    override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
        AppLog.e("PlayerDebug", "Load error: ${error.message} for ${loadEventInfo.uri}", error)

        val session = controller.session
        val lastErrorStreamIndex = controller._lastErrorStreamIndex
        val initial5xxRetriedContentId = controller._initial5xxRetriedContentId
        val hasReachedReady = controller._hasReachedReady
        val suppressRetryOverlayForCachedRecovery = controller._suppressRetryOverlayForCachedRecovery
        val errorLine2 = controller._errorLine2
        val errorLine1 = controller._errorLine1
        val context = controller.context

        // A cached link that fails before READY hands off to the fetched results.
        if (session.cachedAttempt == CachedAttempt.Pending && !wasCanceled) {
            // The suppress flag is set before stopping, so later error handling for this failure
            // keeps the retry overlay hidden while the fetched results take over.
            session.updateCachedAttempt(CachedAttempt.Failed)
            suppressRetryOverlayForCachedRecovery.value = true
            player.stop()
            player.clearMediaItems()
            AppLog.w("AutoplayDebug", "Cached link load-error before READY → handing off to fetched results")
            controller._events.trySend(AttemptEvent.FailedBeforeReady)
            return
        }

        // HTTP 5xx on the initial load: retry the same stream once per
        // contentId after a short delay.
        val is5xx = (error as? HttpDataSource.InvalidResponseCodeException)?.responseCode
            ?.let { it in 500..599 } == true
        // With no contentId there is nothing to key the retry on, so the error goes straight to
        // the user.
        val contentId = session.launchState?.contentId
        if (!hasReachedReady.value && !wasCanceled && is5xx && contentId != null &&
            initial5xxRetriedContentId.value != contentId) {
            // The cast cannot fail here, because is5xx is true only for this exception type.
            val code = (error as HttpDataSource.InvalidResponseCodeException).responseCode
            // Recorded before the delay, so a second 5xx for the same contentId falls through to
            // the error UI. That makes it at most one retry per title.
            initial5xxRetriedContentId.value = contentId
            // Snapshot of the autoplay URL, compared again after the delay to detect that
            // something else was launched meanwhile.
            val urlLength = session.autoplayUrl
            val currentStreamUrl = session.launchState?.url
            player.stop()
            AppLog.w("PlayerDebug", "Initial load 5xx ($code) — retrying same stream once in 1s")
            controller.scope.launch {
                delay(1.seconds)
                // Abandon the retry if a different URL was started or error UI is being suppressed
                // during the wait.
                if (session.autoplayUrl != urlLength || session.suppressErrorUi) return@launch
                // Position resets to 0 because this load never reached READY.
                session.updatePlayback { it.copy(currentPosition = 0L, currentPositionMs = 0L) }
                controller.playUrl(
                    url = urlLength,
                    resumePosition = 0L,
                    currentStreamUrl = currentStreamUrl,
                )
            }
            // Skips the error lines and the report, so the first 5xx is never shown or reported.
            return
        }

        // Before READY, each stream index shows its load error only once.
        if (hasReachedReady.value || wasCanceled) return
        // Further failures for the same stream, such as other segments, keep the first message
        // instead of overwriting it.
        if (session.currentStreamIndex == lastErrorStreamIndex.value) return
        lastErrorStreamIndex.value = session.currentStreamIndex

        // A missing addon name falls back to the generic prefix.
        val addonName = session.launchState?.addonNameByUrl?.get(session.launchState?.transportUrl)
        val prefix = if (addonName != null) context.getString(R.string.player_error_addon, addonName) else context.getString(R.string.player_error_addon_generic)

        // True if any throwable along the cause chain matches.
        fun hasCause(predicate: (Throwable) -> Boolean): Boolean {
            var cause: Throwable? = error
            while (cause != null) {
                if (predicate(cause)) return true
                cause = cause.cause
            }
            return false
        }

        when {
            // First match wins. The cleartext check goes by message text, and the typed network
            // checks run before the HTTP status. The HTTP branch checks only the top-level error,
            // so a wrapped response-code exception lands in the else branch.
            hasCause { it.message?.contains("CLEARTEXT", ignoreCase = true) == true } -> {
                errorLine1.value = prefix
                errorLine2.value = context.getString(R.string.player_error_insecure_connection)
            }
            hasCause { it is UnknownHostException } -> {
                errorLine1.value = context.getString(R.string.player_error_connection)
                errorLine2.value = context.getString(R.string.player_error_host_not_found)
            }
            hasCause { it is SSLException } -> {
                errorLine1.value = context.getString(R.string.player_error_connection)
                errorLine2.value = context.getString(R.string.player_error_ssl_error)
            }
            hasCause { it is SocketTimeoutException } -> {
                errorLine1.value = context.getString(R.string.player_error_connection)
                errorLine2.value = context.getString(R.string.player_error_connection_timed_out)
            }
            error is HttpDataSource.InvalidResponseCodeException -> {
                errorLine1.value = prefix
                errorLine2.value = mapHttpStatus(context, error.responseCode)
            }
            else -> {
                errorLine1.value = prefix
                errorLine2.value = context.getString(R.string.player_error_stream_unavailable)
            }
        }

        // Report each load error once per title and stream index.
        val diagnostics = controller.diagnostics
        val launchState = session.launchState
        val streamIndex = session.currentStreamIndex
        val httpCode = (error as? HttpDataSource.InvalidResponseCodeException)?.responseCode
        val currentTracks = player.currentTracks
        // The key looks like "load:abc:2"; a null contentId gives "load:null:2".
        val reportKey = "load:${launchState?.contentId}:$streamIndex"
        if (reportKey !in diagnostics.reportedPlaybackErrors) {
            diagnostics.reportedPlaybackErrors.add(reportKey)
            val filename = launchState?.currentStream?.behaviorHints?.filename ?: launchState?.currentStream?.name
            val reportAddonName = launchState?.addonNameByUrl?.get(launchState?.transportUrl)
            diagnostics.reporter.report(
                "playback_error",
                JsonObject(
                    mapOf(
                        "filename" to JsonPrimitive(filename ?: "unknown"),
                        "stream_index" to JsonPrimitive(streamIndex),
                        "error_code" to JsonPrimitive(0),
                        "error_code_name" to JsonPrimitive("LOAD_ERROR"),
                        "error_message" to JsonPrimitive(error.message ?: "unknown"),
                        "cause_class" to JsonPrimitive(error.javaClass.simpleName),
                        "cause_message" to JsonPrimitive(error.cause?.message ?: "none"),
                        "has_reached_ready" to JsonPrimitive(false),
                        "resume_position_ms" to JsonPrimitive(0L),
                        "http_response_code" to JsonPrimitive(httpCode ?: 0),
                        "video_tracks" to JsonArray(buildVideoTrackDetails(currentTracks)),
                        "video_decoders" to JsonArray(diagnostics.videoDecoderInfo),
                        "display_hdr_types" to diagnostics.displayHdrTypes,
                        "addon_name" to JsonPrimitive(reportAddonName ?: "unknown"),
                        "stream_url" to JsonPrimitive(stripStreamUrl(launchState?.currentStream?.url)),
                    )
                ),
                diagnostics.profileKey,
            )
        }

        // Set for the first failure of each stream index before READY.
        controller._playbackErrorDetected.value = true
        // The retry overlay stays hidden while a cached link is being recovered.
        if (!suppressRetryOverlayForCachedRecovery.value) controller._isRetryingPlaybackError.value = true
    }

    override fun onAudioDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializationDurationMs: Long) {
        AppLog.w("PlayerDebug", "Audio decoder initialized: $decoderName (took ${initializationDurationMs}ms)")
    }

    override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format) {
        AppLog.w("PlayerDebug", "Audio input format: mime=${format.sampleMimeType} codecs=${format.codecs} channels=${format.channelCount} sampleRate=${format.sampleRate} bitrate=${format.bitrate}")
    }

    /**
     * Logs the time to first frame once per launch, tagged with the launch
     * path (cached, fallback or fetch).
     */
    @OptIn(UnstableApi::class)
    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any) {
        AppLog.w("PlayerDebug", "=== FIRST VIDEO FRAME RENDERED ===")
        val diagnostics = controller.diagnostics
        val session = controller.session
        val cachedAttempt = session.cachedAttempt
        val contentId = session.launchState?.contentId
        // Only the first rendered frame after launch is measured; later first-frame events, such
        // as after a stream switch, are ignored.
        if (!diagnostics.ttffLogged) {
            diagnostics.ttffLogged = true
            // Pending and Failed both count as the cached path; null means no cached attempt was
            // made.
            val path = when (cachedAttempt) {
                CachedAttempt.Pending, CachedAttempt.Failed -> "cached"
                CachedAttempt.Promoted -> "fallback"
                null -> "fetch"
            }
            // elapsedRealtime is monotonic, so launchElapsedMs must come from the same clock.
            val ttffMs = SystemClock.elapsedRealtime() - diagnostics.launchElapsedMs
            AppLog.w("PlayerLatency", "ttff=${ttffMs}ms path=$path content=$contentId")
        }
    }

    override fun onVideoDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializationDurationMs: Long) {
        AppLog.w("PlayerDebug", "=== VIDEO DECODER INITIALIZED: $decoderName (took ${initializationDurationMs}ms) ===")
    }

    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format) {
        // The codecs string is preferred; the MIME type is used when it is null.
        val codec = format.codecs ?: format.sampleMimeType
        AppLog.w("PlayerDebug", "Video input format: ${format.width}x${format.height} fps=${format.frameRate} codec=$codec")
    }

    @OptIn(UnstableApi::class)
    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        // Audio and text loads leave the flag armed.
        if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
            // Logs only the first video segment load after the flag is armed.
            if (controller.diagnostics.pendingLoadLog.compareAndSet(true, false)) {
                AppLog.w("PlayerDebug", "Video segment loading: ${loadEventInfo.uri.lastPathSegment}")
            }
        }
    }

}
