/*
 * Helpers for an ExoPlayer playback screen. They build the media item or source for a stream URL,
 * applying KinoCheck clipping, a merged separate audio source or proxy request headers. They also
 * summarise tracks and codecs for diagnostics, map HTTP and format states to text, pick random
 * episodes, tag external subtitles and fire addon action URLs. applyMediaSource picks between a
 * MergingMediaSource and loadStreamMediaItem, and both paths build the item through
 * buildPlayerMediaItem. The addon action pair reports through a caller-supplied callback, Loading
 * first and then Done.
 */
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
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MergingMediaSource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.network.AddonActionClient
import app.selvivia.androidtv.network.DiagnosticReporter
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.utils.isFutureRelease
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.extractDvProfileNumber
import app.selvivia.androidtv.ui.player.hdrInfoFromDvCodec
import app.selvivia.androidtv.utils.AppLog
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Buffering and ready both keep the screen on, while a paused player (playWhenReady false) lets it
 * sleep even with a loaded stream.
 */
internal fun _shouldKeepScreenOn(player: Player): Boolean {
    return player.playWhenReady && player.playbackState !in setOf(Player.STATE_ENDED, Player.STATE_IDLE)
}

// Prefers FFmpeg decoders for FLAC audio when any are available.
internal val flacToFfmpegCodecSelector = MediaCodecSelector { mimeType, requiredSecure, requiredTunneling ->
    val decoders = MediaCodecUtil.getDecoderInfos(mimeType, requiredSecure, requiredTunneling)
    // Only FLAC gets reordered; every other MIME type keeps the platform's decoder list as
    // returned.
    if (mimeType.equals(MimeTypes.AUDIO_FLAC, ignoreCase = true)) {
        val ffmpeg = decoders.filter { it.name.contains("ffmpeg", ignoreCase = true) }
        // Falling back to the full list keeps FLAC playable when no FFmpeg decoder is installed.
        if (ffmpeg.isNotEmpty()) ffmpeg else decoders
    } else {
        decoders
    }
}

internal fun applyMediaSource(
    player: ExoPlayer,
    mediaSourceFactory: DefaultMediaSourceFactory,
    context: Context,
    diagnosticReporter: DiagnosticReporter,
    url: String,
    audioUrl: String?,
    launchState: PlayerLaunchState?,
    provider: String?,
    durationMs: Long?
) {
    // KinoCheck streams are trimmed at the start and, when the duration is known, at the end.
    val clippingConfig = if (provider != "kinocheck" || (durationMs != null && durationMs <= 18_600L)) {
        // The 3_100 ms start trim plus the 15_500 ms end trim add up to 18_600 ms, so a known
        // duration at or below that would leave no playable window and is left unclipped.
        null
    } else {
        // For a 60_000 ms trailer this clips to 3_100..44_500 ms; with an unknown duration only
        // the start is trimmed.
        MediaItem.ClippingConfiguration.Builder()
            .setStartPositionMs(3_100L)
            .apply { if (durationMs != null) setEndPositionMs(durationMs - 15_500L) }
            .build()
    }

    // With a separate audio URL, that URL becomes a second source merged alongside the video.
    // Stream proxy headers are not applied on this path.
    if (audioUrl != null) {
        // The video item keeps its metadata and clipping from buildPlayerMediaItem, while the
        // audio item carries no metadata.
        val videoMissingMediaSource = mediaSourceFactory.createMediaSource(
            buildPlayerMediaItem(url, launchState, clippingConfig)
        )
        // The audio item gets the same clipping as the video so the two stay time-aligned; an
        // empty ClippingConfiguration means no clipping.
        val audioOnlyMediaSource = mediaSourceFactory.createMediaSource(
            MediaItem.Builder()
                .setClippingConfiguration(clippingConfig ?: MediaItem.ClippingConfiguration.Builder().build())
                .setSubtitleConfigurations(listOf())
                .setUri(Uri.parse(audioUrl))
                .build()
        )
        player.setMediaSource(MergingMediaSource(videoMissingMediaSource, audioOnlyMediaSource))
    } else {
        loadStreamMediaItem(player, context, diagnosticReporter, url, launchState, clippingConfig)
    }
}

/**
 * Every track of every video group is listed, unsupported ones included, so diagnostics show what
 * the device rejected as well as what it can play.
 */
internal fun buildVideoTrackDetails(tracks: Tracks): List<JsonObject> = tracks.groups
    .filter { it.type == C.TRACK_TYPE_VIDEO }
    .flatMap { group ->
        (0 until group.length).map { trackIndex ->
            val format = group.getTrackFormat(trackIndex)
            // Prefers the RFC 6381 codecs string, then the MIME type, so the Dolby Vision lookup
            // below can see profile details when present.
            val codecString = format.codecs ?: format.sampleMimeType ?: "unknown"
            val colorInfo = format.colorInfo
            // Without colorInfo this is null, and hdr_info falls back to the value derived from
            // the codec string and then to "none".
            val colorInfoStr = colorInfo?.let {
                val transferName = when (it.colorTransfer) {
                    C.COLOR_TRANSFER_ST2084 -> "PQ/HDR10"
                    C.COLOR_TRANSFER_HLG -> "HLG"
                    C.COLOR_TRANSFER_SDR -> "SDR"
                    else -> "transfer=${it.colorTransfer}"
                }
                val spaceName = when (it.colorSpace) {
                    C.COLOR_SPACE_BT2020 -> "BT2020"
                    C.COLOR_SPACE_BT709 -> "BT709"
                    else -> ""
                }
                "$transferName $spaceName".trim()
            }
            buildJsonObject {
                put("width", format.width)
                put("height", format.height)
                put("codec", codecString)
                // Any colorInfo wins over the codec-derived value, so a DV track reporting SDR
                // transfer is shown as SDR.
                put("hdr_info", colorInfoStr ?: hdrInfoFromDvCodec(codecString) ?: "none")
                put("supported", group.isTrackSupported(trackIndex))
                put("support_state", formatSupportName(group.getTrackSupport(trackIndex)))
            }
        }
    }

/**
 * Compares actual/actualHeight with expected/expectedHeight, relative to the expected ratio.
 */
internal fun aspectRatiosMatch(
    actual: Float,
    actualHeight: Float,
    expected: Float,
    expectedHeight: Float,
    tolerance: Float = 0.05f
): Boolean {
    // A non-positive height counts as a match, which also avoids dividing by zero.
    if (actualHeight <= 0f || expectedHeight <= 0f) return true
    val expectedRatio = expected / expectedHeight
    // E.g. 1920x1080 against 1998x1080: |1.778 − 1.85| / 1.85 ≈ 0.039, within 0.05, so true.
    return kotlin.math.abs((actual / actualHeight) - expectedRatio) / expectedRatio <= tolerance
}

/**
 * Uses the given format if it has a codec or MIME type, otherwise the first such value among the
 * video tracks; null when neither exists.
 */
internal fun extractCodecDetail(tracks: Tracks, format: Format?): String? {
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
    // Codec strings carrying a Dolby Vision profile number are shown as a profile label, all
    // others raw.
    return extractDvProfileNumber(listOf(codec))?.let { "Dolby Vision Profile $it" } ?: codec
}

internal fun stripStreamUrl(url: String?): String {
    if (url.isNullOrBlank()) return "unknown"
    return try {
        val u = Uri.parse(url)
        "${u.scheme}://${u.host}${u.path}"
    } catch (_: Exception) {
        "unknown"
    }
}

/**
 * Needs an exact URL match; when several groups hold the URL, the earliest group's addon wins.
 */
internal fun findAddonUrlForStreamUrl(streamUrl: String?, streamGroups: List<AddonStreamGroup>): String? {
    if (streamUrl.isNullOrBlank()) return null
    return streamGroups.firstOrNull { group ->
        group.streams.any { stream ->
            stream.url == streamUrl
        }
    }?.addonUrl
}

/**
 * getQueryParameter decodes the value and throws on non-hierarchical URIs; runCatching turns that
 * into null.
 */
internal fun urlTorrentName(url: String?): String? = runCatching {
    if (url.isNullOrBlank()) return@runCatching null
    val encoded = Uri.parse(url).getQueryParameter("torrent_name") ?: return@runCatching null
    encoded.trim().takeIf { it.isNotBlank() }
}.getOrNull()

/**
 * Applies the same filter as pickRandomEpisode, so it is true exactly when that call with the same
 * history and excluded id would find a candidate at that moment.
 */
internal fun hasUnplayedRandomCandidate(
    videos: List<Video>,
    randomHistory: Set<String>,
    nowPlayingImdbId: String? = null
): Boolean = videos.any { video ->
    val id = video.id ?: return@any false
    // Reads the system UTC clock on every call, so an episode becomes eligible once its release
    // time passes.
    isEligibleRandomEpisode(video, Clock.systemUTC()) && id !in randomHistory && id != nowPlayingImdbId
}

/** A random pick may land on a numbered, already released episode outside the specials season. */
internal fun isEligibleRandomEpisode(video: Video, clock: Clock): Boolean =
    video.id != null && (video.season ?: 0) > 0 && video.episode != null && !isFutureRelease(video.released, clock)

/**
 * A random eligible episode that is not in [randomHistory] and is not [excludedId]; null when
 * none is left.
 */
fun pickRandomEpisode(
    videos: List<Video>,
    randomHistory: Set<String> = emptySet(),
    excludedId: String? = null,
): Video? = videos.filter { video ->
    val id = video.id ?: return@filter false
    // randomOrNull yields null when every episode is filtered out, e.g. all played or all
    // specials.
    isEligibleRandomEpisode(video, Clock.systemUTC()) && id !in randomHistory && id != excludedId
}.randomOrNull()

/**
 * Both a blank URL and the literal "_autoplay_" count as not being a concrete stream.
 */
internal fun isAutoplayPlaceholder(url: String): Boolean =
    url.isBlank() || url == "_autoplay_"

/**
 * Each id is rebuilt as "route:index:original" so equal ids from different routes or positions
 * stay distinct, e.g. route 2, index 0, id "en1" gives "2:0:en1". The original id is also passed
 * as the last argument.
 */
internal fun tagExternalSubtitles(
    route: Int,
    requestId: String?,
    subs: List<Subtitle>
): List<Subtitle> = subs.mapIndexed { index, subtitle ->
    val original = subtitle.id ?: subtitle.url ?: subtitle.lang
    Subtitle(
        "$route:$index:$original",
        subtitle.url,
        subtitle.lang,
        subtitle.isForced,
        subtitle.isHearingImpaired,
        subtitle.isCommentary,
        requestId,
        subtitle.name,
        subtitle.id
    )
}

/**
 * Gives the position in one flat list over all groups in order. With groups of 3 and 2 streams, a
 * match on the second group's first stream gives 3. No match gives 0, not −1.
 */
internal fun pickedStreamIndex(addonUrl: String, url: String, streamGroups: List<AddonStreamGroup>): Int {
    val flat = streamGroups.flatMap { group -> group.streams.map { group.addonUrl to it } }
    return flat.indexOfFirst { (groupAddonUrl, stream) ->
        groupAddonUrl == addonUrl && stream.url == url
    }.takeIf { it >= 0 } ?: 0
}

/**
 * Listed codes get their own text; any other code is inserted as a string into a generic message.
 */
internal fun mapHttpStatus(context: Context, statusCode: Int): String = when (statusCode) {
    400 -> context.getString(R.string.player_error_http_400)
    401 -> context.getString(R.string.player_error_http_401)
    403 -> context.getString(R.string.player_error_http_403)
    404 -> context.getString(R.string.player_error_http_404)
    429 -> context.getString(R.string.player_error_http_429)
    500 -> context.getString(R.string.player_error_http_500)
    502 -> context.getString(R.string.player_error_http_502)
    503 -> context.getString(R.string.player_error_http_503)
    else -> context.getString(R.string.player_error_http_other, statusCode.toString())
}

internal fun buildPlayerMediaItem(
    url: String,
    playerState: PlayerLaunchState?,
    clippingConfig: MediaItem.ClippingConfiguration? = null
): MediaItem {
    val mediaMetadata = playerState?.let { state ->
        val year = state.year
        MediaMetadata.Builder().apply {
            setTitle(state.title)
            // Without a subtitle the release year is shown instead.
            setSubtitle(state.subtitle ?: year?.toString())
            (state.background ?: state.poster)?.let { setArtworkUri(Uri.parse(it)) }
            // Other content types leave the media type unset.
            when (state.contentType) {
                "movie" -> setMediaType(MediaMetadata.MEDIA_TYPE_MOVIE)
                "series" -> setMediaType(MediaMetadata.MEDIA_TYPE_TV_SHOW)
                "tv" -> setMediaType(MediaMetadata.MEDIA_TYPE_TV_SHOW)
            }
            year?.let { setReleaseYear(it) }
        }.build()
    } ?: MediaMetadata.EMPTY
    // An empty ClippingConfiguration is the same as no clipping, so callers may pass null.
    return MediaItem.Builder()
        .setClippingConfiguration(clippingConfig ?: MediaItem.ClippingConfiguration.Builder().build())
        .setUri(Uri.parse(url))
        .setMediaMetadata(mediaMetadata)
        .build()
}

// Returns null on success, otherwise the simple class name of the failure's cause.
internal fun loadStreamMediaItem(
    player: ExoPlayer,
    context: Context,
    diagnosticReporter: DiagnosticReporter,
    url: String,
    playerState: PlayerLaunchState?,
    clippingConfig: MediaItem.ClippingConfiguration? = null
): String? {
    val relevantStream = playerState?.currentStream
    // Headers come only from the launch state's current stream and its proxyHeaders request map.
    val proxyHeaders = if (playerState != null && relevantStream != null) {
        relevantStream.behaviorHints?.proxyHeaders
    } else {
        null
    }
    val headers = proxyHeaders?.request
    val finalHeaders = if (playerState == null || relevantStream == null || proxyHeaders == null || headers == null) {
        null
    } else {
        // Pairs with a blank key or value are dropped before they reach the HTTP client.
        headers.filterKeys { !it.isBlank() }.filterValues { !it.isBlank() }
    }
    // An empty map routes to plain setMediaItem, which uses the player's own media source factory.
    val eHeaders = finalHeaders ?: mapOf()
    try {
        if (eHeaders.isNotEmpty()) {
            // A fresh factory per call binds these headers to every request of this source only;
            // setMediaItem would bypass them.
            val mediaSourceFactory = DefaultMediaSourceFactory(context)
            mediaSourceFactory.setDataSourceFactory(
                OkHttpDataSource.Factory(NetworkClients.exoPlayerHttpClient)
                    .setDefaultRequestProperties(eHeaders)
            )
            player.setMediaSource(mediaSourceFactory.createMediaSource(buildPlayerMediaItem(url, playerState, clippingConfig)))
        } else {
            player.setMediaItem(buildPlayerMediaItem(url, playerState, clippingConfig))
        }
        return null
    } catch (e: Exception) {
        AppLog.w(
            "PlayerDebug",
            "setMediaItem failed for ${stripStreamUrl(url)}: ${e.message}",
            e
        )
        // The reported URL is stripped the same way as in the log line above.
        diagnosticReporter.report("media_source_error", buildJsonObject {
            put("stream_url", stripStreamUrl(url))
            put("exception_class", e.javaClass.simpleName)
            put("exception_message", e.message ?: "none")
            put("cause_class", e.cause?.javaClass?.simpleName ?: "none")
        }, null)
        // Returns the cause's class name when there is one, so a wrapped failure reports the inner
        // type.
        return (e.cause ?: e).javaClass.simpleName
    }
}

/**
 * Saving on exit needs a known start position that differs from the client duration; ordinal 2
 * also needs it to differ from the requested absolute time, and any other ordinal throws.
 */
internal fun wantsExitSave(
    path: ExitSavePath,
    startPos: String?,
    requestedAbsTimeStr: String?,
    clientDuration: String?
): Boolean {
    if (startPos == null) return false
    return when (path.ordinal) {
        0 -> clientDuration != startPos
        1 -> clientDuration != startPos
        2 -> requestedAbsTimeStr != startPos &&
            clientDuration != startPos
        else -> throw NoWhenBranchMatchedException()
    }
}

/**
 * Unlisted values keep their number, e.g. "UNKNOWN(7)".
 */
internal fun formatSupportName(state: Int): String = when (state) {
    C.FORMAT_HANDLED -> "HANDLED"
    C.FORMAT_EXCEEDS_CAPABILITIES -> "EXCEEDS_CAPABILITIES"
    C.FORMAT_UNSUPPORTED_DRM -> "UNSUPPORTED_DRM"
    C.FORMAT_UNSUPPORTED_SUBTYPE -> "UNSUPPORTED_SUBTYPE"
    C.FORMAT_UNSUPPORTED_TYPE -> "UNSUPPORTED_TYPE"
    else -> "UNKNOWN($state)"
}

// Fires the stream's external action URL, reporting progress through
// setAddonActionState; a blank URL is reported as done right away.
fun CoroutineScope.launchAddonAction(
    stream: Stream,
    addonName: String,
    closeMode: AddonActionCloseMode,
    setAddonActionState: (AddonActionState) -> Unit
) {
    val externalUrl = stream.externalUrl
    // A missing URL skips Loading and goes straight to Done, so the caller still gets a final
    // state.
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
    // Only the first 100 characters of the URL are logged.
    AppLog.w(
        "StreamPicker",
        "Firing addon action: addon=\"$addonName\" url=${externalUrl.take(100)}",
        null
    )
    // Loading is set before launching so the UI changes at once, before the request starts.
    setAddonActionState(
        AddonActionState.Loading(
            addonName,
            closeMode
        )
    )
    // Runs in the receiver scope; if that scope is cancelled first, Done may never be reported.
    launch {
        performAddonAction(externalUrl, setAddonActionState, addonName, closeMode)
    }
}

// GETs the action URL, then reports Done whatever the answer: the addon
// acts on its side, the title does not play here.
suspend fun performAddonAction(
    url: String,
    setAddonActionState: (AddonActionState) -> Unit,
    addonName: String,
    closeMode: AddonActionCloseMode
) {
    // A failed request is only logged; it does not change the state sent next.
    AddonActionClient.fireAddonAction(url, NetworkClients.okHttpClient)
        .onFailure { AppLog.w("StreamPicker", "Addon action failed: addon=\"$addonName\" ${it.message}", null) }
    setAddonActionState(AddonActionState.Done(addonName, closeMode))
}
