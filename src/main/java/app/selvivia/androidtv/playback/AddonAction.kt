package app.selvivia.androidtv.playback

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.network.DiagnosticReporter
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.extractDvProfileNumber
import app.selvivia.androidtv.ui.player.hdrInfoFromDvCodec
import app.selvivia.androidtv.utils.AppLog
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// Offers no MediaCodec decoder for FLAC so that the FFmpeg renderer handles it.
@OptIn(UnstableApi::class)
val flacToFfmpegCodecSelector = MediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
    if (mimeType == MimeTypes.AUDIO_FLAC) {
        emptyList()
    } else {
        MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
    }
}

// True if some video with an id is eligible for random play, is not in
// randomHistory and is not excludedId.
internal fun hasUnplayedRandomCandidate(
    videos: List<Video>,
    randomHistory: Set<String>,
    excludedId: String?
): Boolean {
    if (videos.isEmpty()) return false
    return videos.any { v ->
        val id = v.id ?: return@any false
        // Eligibility is checked against the current UTC time on every call.
        v.isEligibleRandomEpisode(Clock.systemUTC()) &&
            id !in randomHistory &&
            id != excludedId
    }
}

// Copies the subtitles with ids made unique by addon index and position,
// tagged with the addon name; the original id is kept as well.
fun tagExternalSubtitles(
    trackGroupIdx: Int,
    addonName: String,
    subs: List<Subtitle>
): ArrayList<Subtitle> {
    val result = ArrayList<Subtitle>(subs.size)
    for ((trackIdx, sub) in subs.withIndex()) {
        val id = sub.id ?: sub.url ?: sub.lang
        // With trackGroupIdx 2, the second subtitle with id "en" becomes "2:1:en". If id, url and
        // lang are all null, the text "null" goes into the id.
        val taggedId = "$trackGroupIdx:$trackIdx:$id"
        result += Subtitle(
            taggedId,
            sub.url,
            sub.lang,
            sub.isForced,
            sub.isHearingImpaired,
            sub.isCommentary,
            addonName,
            sub.name,
            sub.id,
        )
    }
    return result
}

// Keep the screen on while playback is wanted and the player is neither
// idle nor ended.
fun _shouldKeepScreenOn(player: Player): Boolean = player.playWhenReady &&
    player.playbackState !in setOf(Player.STATE_IDLE, Player.STATE_ENDED)

// Fires the stream's external action URL, reporting progress through
// setAddonActionState; a blank URL is reported as done right away.
fun CoroutineScope.launchAddonAction(
    stream: Stream,
    addonName: String,
    closeMode: AddonActionCloseMode,
    setAddonActionState: (AddonActionState) -> Unit
) {
    val externalUrl = stream.externalUrl
    // A blank URL goes straight to Done without a Loading state or coroutine.
    if (externalUrl.isNullOrBlank()) {
        AppLog.w(
            "StreamPicker",
            "External action card had blank externalUrl: name=\"${stream.name}\"",
            null
        )
        setAddonActionState(
            AddonActionState.Done(
                addonName,
                closeMode
            )
        )
        return
    }
    // The URL is cut to 100 characters in the log.
    AppLog.w(
        "StreamPicker",
        "Firing addon action: addon=\"$addonName\" url=${externalUrl.take(100)}",
        null
    )
    // Loading is set before the coroutine starts, so it is shown before the action runs.
    setAddonActionState(
        AddonActionState.Loading(
            addonName,
            closeMode
        )
    )
    launch {
        performAddonAction(externalUrl, setAddonActionState, addonName, closeMode)
    }
}

fun aspectRatiosMatch(
    actualWidth: Float,
    actualHeight: Float,
    targetWidth: Float,
    targetHeight: Float,
    tolerance: Float = 0.05f
): Boolean {
    // A zero or negative height can't give a ratio, so it counts as a match rather than dividing
    // by zero.
    if (actualHeight <= 0f || targetHeight <= 0f) return true
    val actualRatio = actualWidth / actualHeight
    val targetRatio = targetWidth / targetHeight
    // The difference is taken relative to the target ratio. A 1.85 ratio against 16:9 (1.778)
    // gives 0.072 / 1.778 ≈ 0.04, which matches. A 1920x1080 frame against a 2.4 target gives ≈
    // 0.26, which does not.
    return kotlin.math.abs(actualRatio - targetRatio) / targetRatio <= tolerance
}

// Index of the stream with addonUrl and url among all streams of all
// groups in order, or 0 if there is none.
internal fun pickedStreamIndex(
    addonUrl: String,
    url: String,
    streamGroups: List<AddonStreamGroup>
): Int {
    // Each stream is paired with its group's addonUrl so the index runs across groups. With groups
    // of 3 and 2 streams, the second group's first stream is index 3.
    val ordered = streamGroups.flatMap { group ->
        group.streams.map { group.addonUrl to it }
    }
    // A stream that isn't found maps to 0, which can't be told apart from a real hit on the first
    // stream.
    return ordered.indexOfFirst { it.first == addonUrl && it.second.url == url }
        .takeIf { it >= 0 } ?: 0
}

// Addon URL of the first group that has a stream with streamUrl, or null.
internal fun findAddonUrlForStreamUrl(
    streamUrl: String?,
    streamGroups: List<AddonStreamGroup>
): String? {
    if (streamUrl.isNullOrBlank()) return null
    return streamGroups.firstOrNull { group -> group.streams.any { it.url == streamUrl } }?.addonUrl
}

/**
 * A blank URL or "_autoplay_" marks a stream still to be chosen, not a real URL.
 */
internal fun isAutoplayPlaceholder(url: String): Boolean = url.isBlank() || url == "_autoplay_"

@OptIn(UnstableApi::class)
fun buildPlayerMediaItem(state: PlayerLaunchState?, url: String): MediaItem {
    val movieYear = state?.year
    val videoMediaMetadata = if (state != null) {
        MediaMetadata
            .Builder()
            .setTitle(state.title)
            .setSubtitle(state.subtitle ?: movieYear?.toString())
            .apply {
                // Prefer the background, otherwise the poster.
                val artwork = state.background ?: state.poster
                if (artwork != null) setArtworkUri(Uri.parse(artwork))
                // Any other contentType leaves the media type unset.
                when (state.contentType) {
                    "movie"              -> setMediaType(MediaMetadata.MEDIA_TYPE_MOVIE)
                    "series", "tv"       -> setMediaType(MediaMetadata.MEDIA_TYPE_TV_SHOW)
                }
                if (movieYear != null) setReleaseYear(movieYear)
            }
            .build()
    } else MediaMetadata.EMPTY

    return MediaItem.Builder()
        .setUri(url)
        .setMediaMetadata(videoMediaMetadata)
        .build()
}

// One JSON object per video track: size, codec, HDR info and support state.
fun buildVideoTrackDetails(tracks: Tracks): ArrayList<JsonObject> =
    tracks.groups
        .filter { it.type == C.TRACK_TYPE_VIDEO }
        .flatMapTo(ArrayList()) { group ->
            (0 until group.length).map { index ->
                val format = group.getTrackFormat(index)
                val codec = format.codecs ?: format.sampleMimeType ?: "unknown"
                // When colorInfo is present, the Dolby Vision codec string is not consulted.
                val hdrInfo = format.colorInfo?.let { colorInfo ->
                    val transfer = when (colorInfo.colorTransfer) {
                        C.COLOR_TRANSFER_SDR -> "SDR"
                        C.COLOR_TRANSFER_ST2084 -> "PQ/HDR10"
                        C.COLOR_TRANSFER_HLG -> "HLG"
                        else -> "transfer=${colorInfo.colorTransfer}"
                    }
                    // An unknown color space gives an empty part, and the trim drops the trailing
                    // space, e.g. "HLG".
                    val space = when (colorInfo.colorSpace) {
                        C.COLOR_SPACE_BT709 -> "BT709"
                        C.COLOR_SPACE_BT2020 -> "BT2020"
                        else -> ""
                    }
                    "$transfer $space".trim()
                } ?: hdrInfoFromDvCodec(codec)
                JsonObject(
                    mapOf(
                        "width" to JsonPrimitive(format.width),
                        "height" to JsonPrimitive(format.height),
                        "codec" to JsonPrimitive(codec),
                        "hdr_info" to JsonPrimitive(hdrInfo ?: "none"),
                        "supported" to JsonPrimitive(group.isTrackSupported(index)),
                        "support_state" to JsonPrimitive(formatSupportName(group.getTrackSupport(index))),
                    )
                )
            }
        }

// Codec of the given format, else of the first video track; named as a
// Dolby Vision profile when one can be read from it.
fun extractCodecDetail(tracks: Tracks, format: Format?): String? {
    // The given format's codec or MIME type wins; the first video track is used only when both are
    // null.
    val codec = format?.let { it.codecs ?: it.sampleMimeType }
        ?: tracks.groups
            .filter { it.type == C.TRACK_TYPE_VIDEO }
            .flatMap { group ->
                (0 until group.length).mapNotNull { index ->
                    group.getTrackFormat(index).codecs ?: group.getTrackFormat(index).sampleMimeType
                }
            }
            .firstOrNull()
        ?: return null
    // When no profile can be read, the raw codec string is returned.
    return extractDvProfileNumber(listOf(codec))?.let { "Dolby Vision Profile $it" } ?: codec
}

/**
 * Values outside the known constants are shown with their raw number.
 */
fun formatSupportName(support: Int): String = when (support) {
    C.FORMAT_UNSUPPORTED_TYPE -> "UNSUPPORTED_TYPE"
    C.FORMAT_UNSUPPORTED_SUBTYPE -> "UNSUPPORTED_SUBTYPE"
    C.FORMAT_UNSUPPORTED_DRM -> "UNSUPPORTED_DRM"
    C.FORMAT_EXCEEDS_CAPABILITIES -> "EXCEEDS_CAPABILITIES"
    C.FORMAT_HANDLED -> "HANDLED"
    else -> "UNKNOWN($support)"
}

/**
 * Maps an HTTP status code to a localized player error message.
 */
fun mapHttpStatus(context: Context, code: Int): String = when (code) {
    400 -> context.getString(R.string.player_error_http_400)
    401 -> context.getString(R.string.player_error_http_401)
    403 -> context.getString(R.string.player_error_http_403)
    404 -> context.getString(R.string.player_error_http_404)
    429 -> context.getString(R.string.player_error_http_429)
    500 -> context.getString(R.string.player_error_http_500)
    502 -> context.getString(R.string.player_error_http_502)
    // Codes without their own message pass the number into the generic one.
    503 -> context.getString(R.string.player_error_http_503)
    else -> context.getString(R.string.player_error_http_other, code.toString())
}

/**
 * Loads [url] into [player]. When [state].currentStream has proxy request
 * headers, the media source is built with an HTTP data source that sends
 * them; otherwise a plain media item is set. Returns null on success, or
 * the simple class name of the failure's cause.
 */
@OptIn(UnstableApi::class)
fun loadStreamMediaItem(
    player: ExoPlayer,
    context: Context,
    diagnosticReporter: DiagnosticReporter,
    url: String,
    state: PlayerLaunchState?
): String? {
    // Drop headers with a blank name or value.
    val proxyHeaders = state?.currentStream?.behaviorHints?.proxyHeaders?.request
        ?.filter { (k, v) -> k.isNotBlank() && v.isNotBlank() }
        ?: emptyMap()
    var errorType: String? = null
    try {
        if (proxyHeaders.isEmpty()) {
            player.setMediaItem(buildPlayerMediaItem(state, url))
        } else {
            // Every HTTP request of this source carries the proxy headers.
            val dsFactory = DefaultMediaSourceFactory(context).apply {
                // A fresh factory is built per call so the headers apply to this source alone.
                setDataSourceFactory(
                    OkHttpDataSource.Factory(NetworkClients.exoPlayerHttpClient)
                        .setDefaultRequestProperties(proxyHeaders)
                )
            }
            val mediaSource = dsFactory.createMediaSource(buildPlayerMediaItem(state, url))
            player.setMediaSource(mediaSource)
        }
        // Success returns here, so errorType is only set when an Exception was caught.
        return null
    } catch (e: Exception) {
        // Only scheme, host and path are logged, never the query.
        AppLog.w("PlayerDebug", "setMediaItem failed for ${stripStreamUrl(url)}: ${e.message}", e)
        // The cause's class is preferred so a wrapped failure reports its underlying type.
        errorType = (e.cause ?: e).javaClass.simpleName
        diagnosticReporter.report(
            "media_source_error",
            JsonObject(
                mapOf(
                    "stream_url" to JsonPrimitive(stripStreamUrl(url)),
                    "exception_class" to JsonPrimitive(e.javaClass.simpleName),
                    "exception_message" to JsonPrimitive(e.message ?: "none"),
                    "cause_class" to JsonPrimitive(e.cause?.javaClass?.simpleName ?: "none"),
                )
            ),
            null,
        )
    }
    return errorType
}

// Scheme, host and path of the URL, without query; "unknown" if blank or
// unparsable.
fun stripStreamUrl(url: String?): String {
    if (url.isNullOrBlank()) return "unknown"
    return try {
        val uri = Uri.parse(url)
        "${uri.scheme}://${uri.host}${uri.path}"
    } catch (e: Exception) {
        "unknown"
    }
}

/**
 * Reads the trimmed `torrent_name` query parameter of [url], or null when
 * it is missing, blank or the URL can't be read.
 */
fun urlTorrentName(url: String?): String? {
    if (url == null) return null
    return runCatching {
        // Any exception while parsing also yields null through runCatching.
        if (url.isBlank()) return@runCatching null
        Uri.parse(url).getQueryParameter("torrent_name")
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }.getOrNull()
}

// Paths are matched by their declaration order in ExitSavePath.
fun wantsExitSave(
    path: ExitSavePath,
    startPos: String?,
    requestedAbsTimeStr: String?,
    clientDuration: String?
): Boolean {
    // Without a start position there is nothing to compare against, so no exit save.
    if (startPos == null) return false
    // Matching is by ordinal, so reordering ExitSavePath changes which rule each path gets.
    // Ordinals 0 and 1 save when the client duration differs from startPos, and 2 also needs the
    // requested time to differ. A null clientDuration counts as differing.
    return when (path.ordinal) {
        0 -> clientDuration != startPos
        1 -> clientDuration != startPos
        2 -> requestedAbsTimeStr != startPos &&
            clientDuration != startPos
        else -> throw NoWhenBranchMatchedException()
    }
}
