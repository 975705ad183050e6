/*
 * Builds JSON diagnostic payloads for playback problems and passes them to the reporter. Each
 * payload is tagged with the key of whichever profile is active when it is sent. Audio rebuild
 * events go out on every call, under an event type the caller chooses. A codec mismatch goes out
 * at most once per content, stream index and filename for the life of the instance. Both describe
 * the stream and its addon the same way, looking up the addon name by the launch state's transport
 * URL.
 */
package app.selvivia.androidtv.playback

import android.os.SystemClock

import androidx.media3.common.PlaybackException
import androidx.media3.common.Tracks

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.network.DiagnosticReporter
import app.selvivia.androidtv.ui.player.PlayerLaunchState

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reports playback diagnostics through [DiagnosticReporter].
 */
class PlaybackDiagnostics(
    internal val reporter: DiagnosticReporter,
    internal val activeProfile: StateFlow<Profile?>,
    internal val videoDecoderInfo: ArrayList<JsonElement>,
    internal val displayHdrTypes: JsonArray
) {
    /**
     * Captured once when the instance is created, on the monotonic clock that keeps counting
     * through device sleep.
     */
    internal val launchElapsedMs = SystemClock.elapsedRealtime()
    internal val reportedPlaybackErrors = mutableSetOf<Any>()
    /**
     * Keys already sent by reportCodecMismatch; nothing here removes entries, so a key stays
     * suppressed for the life of this instance.
     */
    internal val reportedCodecMismatches = mutableSetOf<String>()
    internal val reportedStuckPlayback = mutableSetOf<Any>()
    internal val pendingLoadLog = AtomicBoolean(true)
    internal var ttffLogged = false
    internal var lastRebuildUrl: String? = null

    /**
     * Read at each report, so events carry the profile active at send time; it is null when no
     * profile is active.
     */
    val profileKey: String?
        get() = activeProfile.value?.profileKey

    fun reportAudioRebuild(
        event: String,
        launchState: PlayerLaunchState?,
        stream: Stream?,
        error: PlaybackException,
        resumePositionMs: Long
    ) {
        reporter.report(
            eventType = event,
            payload = JsonObject(mutableMapOf<String, JsonElement>().apply {
                // Prefers the hinted filename, then the stream name, and uses 'unknown' only when
                // both are missing or the stream is null.
                put("filename", JsonPrimitive(stream?.behaviorHints?.filename ?: stream?.name ?: "unknown"))
                put("addon_name", JsonPrimitive(
                    launchState?.addonNameByUrl?.get(launchState.transportUrl) ?: "unknown"
                ))
                put("stream_url", JsonPrimitive(stripStreamUrl(launchState?.currentStream?.url)))
                put("error_message", JsonPrimitive(error.message ?: "unknown"))
                // Both cause fields report 'none' when the error wraps no cause.
                put("cause_class", JsonPrimitive(error.cause?.javaClass?.simpleName ?: "none"))
                put("cause_message", JsonPrimitive(error.cause?.message ?: "none"))
                put("resume_position_ms", JsonPrimitive(resumePositionMs))
            }),
            profileKey = profileKey
        )
    }

    fun reportCodecMismatch(
        launchState: PlayerLaunchState?,
        index: Int,
        filename: String?,
        isDv: Boolean,
        tracks: Tracks,
        reason: String?,
        dvProfile: Int?
    ) {
        // Deduplicate: only fire once per (contentId, index, filename)
        val key = "${launchState?.contentId}:$index:$filename"
        // Null parts render as the text 'null': no launch state, index 2 and no filename give
        // 'null:2:null', so all such calls share one key.
        if (key in reportedCodecMismatches) return
        reportedCodecMismatches += key

        val videoTracks = buildVideoTrackDetails(tracks)

        reporter.report(
            eventType = "codec_mismatch",
            payload = JsonObject(mutableMapOf<String, JsonElement>().apply {
                put("filename", JsonPrimitive(filename ?: "unknown"))
                put("stream_index", JsonPrimitive(index))
                put("is_dolby_vision", JsonPrimitive(isDv))
                // A null reason is sent as JSON null rather than as a placeholder string.
                put("reason", JsonPrimitive(reason))
                // The dv_profile field is left out entirely when unknown, instead of being sent as
                // null.
                if (dvProfile != null) put("dv_profile", JsonPrimitive(dvProfile))
                put("video_tracks", JsonArray(videoTracks))
                put("video_decoders", JsonArray(videoDecoderInfo))
                put("display_hdr_types", displayHdrTypes)
                put("addon_name", JsonPrimitive(
                    launchState?.addonNameByUrl?.get(launchState.transportUrl) ?: "unknown"
                ))
                put("stream_url", JsonPrimitive(stripStreamUrl(launchState?.currentStream?.url)))
            }),
            profileKey = profileKey
        )
    }

}
