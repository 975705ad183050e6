package app.selvivia.androidtv.ui.player

import android.app.Activity
import android.os.Build
import android.view.Display
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Tracks
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.DEFAULT_PLAYER_CONTROLS
import app.selvivia.androidtv.domain.model.Languages
import app.selvivia.androidtv.domain.model.PLAYER_CONTROL_IDS
import app.selvivia.androidtv.domain.model.PlayerControlEntry
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.domain.stremio.streamKey
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.utils.formatEpisodeCode
import kotlinx.coroutines.flow.first
import java.util.Locale
import kotlin.math.abs

var _state: PlayerLaunchState? = null

/** Common video frame rates a measured rate is snapped to. */
val STANDARD_RATES = floatArrayOf(23.976f, 24.0f, 25.0f, 29.97f, 30.0f, 50.0f, 59.94f, 60.0f)

/** ITU-T T.35 header bytes that identify an HDR10+ SEI payload. */
val HDR10_PLUS_T35_SIGNATURE = byteArrayOf(0xB5.toByte(), 0x00, 0x3C, 0x00, 0x01)

/** Wraps the [SubtitleCue]s currently on screen into a [CueGroup]. */
fun activeCuesToCueGroup(cues: List<SubtitleCue>): CueGroup {
    if (cues.isEmpty()) {
        return CueGroup(emptyList(), 0L)
    }
    // Presentation time is 0, and only the text of each cue is carried over.
    return CueGroup(cues.map { Cue.Builder().setText(it.text).build() }, 0L)
}

internal fun assembleSubtitleLabel(
    langLabel: String?,
    unknownLabel: String,
    name: String?,
    prefixLang: Boolean,
    flagSuffix: String?,
): String {
    val suffix = flagSuffix.orEmpty()
    // A blank name yields the language or unknownLabel alone. With prefixLang and a language,
    // "English", "Full" and " (SDH)" give "English — Full (SDH)".
    return when {
        name.isNullOrBlank() -> (langLabel ?: unknownLabel) + suffix
        prefixLang && langLabel != null -> "$langLabel \u2014 $name$suffix"
        else -> name + suffix
    }
}

/**
 * Launch state for autoplaying the next item. Missing meta fields fall back to the given
 * title and artwork.
 */
fun buildAutoplayLaunchState(
    meta: Meta?,
    contentType: String,
    contentId: String,
    addons: List<Addon>,
    addonDisplayNames: Map<String, String>,
    episodeLabel: String? = null,
    fallbackTitle: String = "",
    fallbackPoster: String? = null,
    fallbackBackground: String? = null,
    fallbackLogo: String? = null,
    autoplay: Boolean = false,
    videoId: String? = meta?.id,
): PlayerLaunchState {
    // The same title fills both title slots. Arguments are positional, so their order must follow
    // the PlayerLaunchState constructor.
    val title = meta?.name ?: fallbackTitle
    return PlayerLaunchState(
        title,
        episodeLabel,
        meta?.background ?: fallbackBackground,
        meta?.logo ?: fallbackLogo,
        meta?.poster ?: fallbackPoster,
        title,
        addons.firstOrNull()?.url ?: "",
        meta?.type ?: contentType,
        contentId,
        videoId,
        addons.map { it.url },
        addonDisplayNames,
        null,
        meta?.videos ?: emptyList(),
        autoplay,
        null,
        null,
        null,
        meta?.creditsCast ?: emptyList(),
        meta?.creditsCrew ?: emptyList(),
        meta?.toPreview(),
        meta?.originalLanguage,
        meta?.contentAdvisory,
    )
}

/** Launch state for playing a trailer from the details screen. */
fun buildDetailsTrailerLaunchState(
    meta: Meta,
    type: String?,
    id: String?,
    season: Int?,
    title: String?,
    addons: List<Addon>,
    addonNameByUrl: Map<String, String>,
): PlayerLaunchState = PlayerLaunchState(
    title ?: meta.name.orEmpty(),
    null,
    meta.background,
    meta.logo,
    meta.poster,
    meta.name,
    addons.firstOrNull()?.url ?: "",
    meta.type ?: type,
    null,
    meta.id ?: id,
    addons.map { it.url },
    addonNameByUrl,
    Stream(url = ""),
    meta.videos,
    false,
    meta.id,
    season,
    meta.releaseInfo?.take(4)?.toIntOrNull(),
    meta.creditsCast ?: emptyList(),
    meta.creditsCrew ?: emptyList(),
    meta.toPreview(),
    meta.originalLanguage,
    null,
)

/**
 * Build the flag suffix ` (Forced, SDH)` appended to the subtitle label, skipping any flag the
 * [name] already names.
 */
internal fun buildFlagSuffix(
    name: String?,
    isForced: Boolean,
    isHearingImpaired: Boolean,
    forcedWords: List<String>,
    sdhWords: List<String>,
    ccWords: List<String>,
    forcedSuffix: String,
    sdhSuffix: String,
): String? {
    val flags = mutableListOf<String>()
    // Forced is left out when the name already holds it as a word.
    if (isForced && (name == null || !name.containsAnyAsWord(forcedWords))) {
        flags += forcedSuffix
    }
    // Short markers must be whole words, while the longer phrases match anywhere. Name "English
    // SDH" with both flags set gives " (Forced)".
    if (isHearingImpaired && (name == null || !name.containsAnyAsWord(sdhWords) && !name.containsAnyIgnoreCase(ccWords))) {
        flags += sdhSuffix
    }
    // Null rather than an empty string when there is no flag to add.
    return if (flags.isEmpty()) null else " (${flags.joinToString(", ")})"
}

/** Summarizes the playing video and audio formats for the stream info overlay. */
fun buildPlaybackStreamInfo(
    videoFormat: Format?,
    audioFormat: Format?,
    durationMs: Long,
    contentLengthBytes: Long?,
    estimatedSizeBytes: Long?,
    decoderMetadata: DecoderVideoMetadata?,
    hdr10PlusOutput: Boolean,
    ddTranscodeEnabled: Boolean,
): PlaybackStreamInfo? {
    if (videoFormat == null && audioFormat == null) {
        return null
    }
    // Average bitrate in bits per second.
    val bitrate = when {
        // Measured content length wins over the estimate. 1,500,000,000 bytes over 6,000,000 ms
        // gives 2,000,000 bits per second; a result of 0 becomes null.
        contentLengthBytes != null && contentLengthBytes > 0L && durationMs > 0L ->
            (contentLengthBytes * 8.0 / (durationMs / 1000.0)).toInt().takeIf { it > 0 }
        estimatedSizeBytes != null && estimatedSizeBytes > 0L && durationMs > 0L ->
            (estimatedSizeBytes * 8.0 / (durationMs / 1000.0)).toInt().takeIf { it > 0 }
        else -> null
    }
    val hdrInfo = run hdr@{
        if (videoFormat != null) {
            // The codecs string may list several codecs separated by commas; the first one that
            // yields a Dolby Vision result decides.
            val dvHdr = videoFormat.codecs
                ?.split(",")
                ?.map { it.trim() }
                ?.firstNotNullOfOrNull { hdrInfoFromDvCodec(it) }
            // DV/SDR is not reported as Dolby Vision and falls through to the checks below; HDR10
            // and HLG become the fallback layer.
            if (dvHdr != null && dvHdr != "DV/SDR") {
                val fallback = when (dvHdr) {
                    "DV/HDR10" -> HdrType.HDR10
                    "DV/HLG" -> HdrType.HLG
                    else -> null
                }
                return@hdr HdrInfo(HdrType.DOLBY_VISION, fallback)
            }
            if (videoFormat.sampleMimeType == "video/dolby-vision") {
                return@hdr HdrInfo(HdrType.DOLBY_VISION, null)
            }
        }
        // The decoder's output format takes precedence over the container's color info.
        when (decoderMetadata?.colorTransfer) {
            C.COLOR_TRANSFER_ST2084 -> return@hdr HdrInfo(HdrType.HDR10, null)
            C.COLOR_TRANSFER_HLG -> return@hdr HdrInfo(HdrType.HLG, null)
        }
        // Container color info is used only when the decoder reports neither ST 2084 nor HLG.
        val primary = when (videoFormat?.colorInfo?.colorTransfer) {
            C.COLOR_TRANSFER_ST2084 -> HdrType.HDR10
            C.COLOR_TRANSFER_HLG -> HdrType.HLG
            else -> HdrType.SDR
        }
        HdrInfo(primary, null)
    }
    val width = videoFormat?.width?.takeIf { it > 0 }
    val height = videoFormat?.height?.takeIf { it > 0 }
    val primary = hdrInfo.primary
    // HDR10+ is never reported alongside Dolby Vision, and only when HDR10+ output is enabled.
    val hdr10Plus = decoderMetadata != null && decoderMetadata.hasHdr10PlusMetadata &&
        primary != HdrType.DOLBY_VISION && hdr10PlusOutput
    val audioCodec = audioFormat?.sampleMimeType?.let { getCodecName(it) }
    val channels = audioFormat?.channelCount?.takeIf { it > 0 && it != -1 }
    val isAtmos = audioFormat?.sampleMimeType == "audio/eac3-joc"
    val ddTranscoded = ddTranscodeEnabled && audioFormat != null && isDdTranscodeInput(audioFormat)
    // Non-positive rates, such as an unset value, become null.
    val frameRate = videoFormat?.frameRate?.takeIf { it > 0f }
    val dvProfile = videoFormat?.codecs?.let { extractDvProfileNumber(listOf(it)) }
    return PlaybackStreamInfo(
        width,
        height,
        primary,
        hdrInfo.fallback,
        hdr10Plus,
        bitrate,
        audioCodec,
        channels,
        isAtmos,
        ddTranscoded,
        frameRate,
        dvProfile,
    )
}

/** Stable key identifying a subtitle choice across sessions; "off" when none is selected. */
fun buildSubtitleFingerprint(subtitle: Subtitle?): String {
    if (subtitle == null) {
        return "off"
    }
    val lang = subtitle.lang
    val id = subtitle.id
    if (subtitle.url == null) {
        // Embedded keys hold the track flags and the id without its "embedded:" prefix, with "und"
        // for a missing language.
        val trackId = id?.removePrefix("embedded:") ?: ""
        return "embedded|${lang ?: "und"}|${subtitle.isForced}|${subtitle.isHearingImpaired}|" +
            "${subtitle.isCommentary}|$trackId"
    }
    // External keys use the third colon-separated part of the id: "a:b:c:d" gives "c:d", and an id
    // with fewer parts is used whole. Changing either format makes keys built earlier stop
    // matching.
    val externalId = id?.split(":", limit = 3)?.getOrNull(2) ?: id ?: "unknown"
    return "external|${lang ?: "und"}|${subtitle.addonName ?: ""}|$externalId"
}

/** Launch state for playing a trailer straight from a catalog preview. */
fun buildTrailerLaunchStateFromPreview(meta: MetaPreview, type: String, id: String): PlayerLaunchState =
    PlayerLaunchState(
        meta.name ?: "",
        null,
        meta.background,
        meta.logo,
        meta.poster,
        meta.name,
        null,
        type,
        null,
        null,
        null,
        null,
        null,
        null,
        false,
        id,
        if (type == "series") 1 else null,
        meta.releaseInfo?.take(4)?.toIntOrNull(),
        null,
        null,
        meta,
        null,
        null,
    )

/** Does [this] contain any of [terms] as an independent word, case-insensitively? */
private fun String.containsAnyAsWord(terms: List<String?>): Boolean =
    terms.any { term ->
        if (term.isNullOrBlank()) {
            false
        } else {
            // Terms are escaped so regex characters in them match literally, and \b keeps "CC"
            // from matching inside "ACCESS".
            val pattern = "\\b${Regex.escape(term)}\\b".toRegex(RegexOption.IGNORE_CASE)
            pattern.containsMatchIn(this)
        }
    }

/** Does [this] contain any of [terms] (no word-boundary constraint), case-insensitively? */
private fun String.containsAnyIgnoreCase(terms: List<String?>): Boolean {
    val lowercaseThis = lowercase()
    return terms.any { term ->
        if (term.isNullOrBlank()) {
            false
        } else {
            lowercaseThis.contains(term.lowercase())
        }
    }
}

/** Label that prepends the language only when the track name doesn't already encode it. */
fun Subtitle.displayLabel(): String {
    // "und" is treated the same as no language.
    val langCode = lang?.lowercase()?.takeIf { it != "und" }
    // Tries the Languages table, then the locale name in the device language, then the upper-cased
    // code. A locale name that only echoes the code is rejected.
    val langLabel = when {
        langCode == null -> null
        else -> Languages.labelForTrackCode(langCode)
            ?: Locale.forLanguageTag(langCode).getDisplayName(Locale.getDefault())
                .takeIf { it.isNotEmpty() && it != langCode }
            ?: langCode.uppercase()
    }
    val name = name?.takeIf { it.isNotBlank() }
    return assembleSubtitleLabel(
        langLabel = langLabel,
        unknownLabel = "Unknown",
        name = name,
        prefixLang = shouldPrefixLanguage(name, langLabel, langCode),
        flagSuffix = buildFlagSuffix(
            name = name,
            isForced = isForced,
            isHearingImpaired = isHearingImpaired,
            forcedWords = listOf("Forced"),
            sdhWords = listOf("SDH", "CC"),
            ccWords = listOf("Closed Caption", "Hearing Impaired"),
            forcedSuffix = "Forced",
            sdhSuffix = "SDH",
        ),
    )
}

/** True when the activity's display reports HDR10+ support. */
fun displaySupportsHdr10Plus(activity: Activity): Boolean {
    // HDR_TYPE_HDR10_PLUS exists only from API 29.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        return false
    }
    // A missing window manager, display or capabilities counts as no support.
    val supportedHdrTypes = activity.windowManager?.defaultDisplay?.hdrCapabilities?.supportedHdrTypes
        ?: return false
    return supportedHdrTypes.any { it == Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS }
}

/** English display name for a track language code, or null when it is unknown. */
fun englishLanguageName(langCode: String): String? {
    // Track codes are mapped to a BCP-47 tag first. A name equal to the tag means the locale did
    // not know it, so null is returned.
    val tag = Languages.bcp47TagForTrackCode(langCode) ?: langCode
    return runCatching {
        Locale.forLanguageTag(tag).getDisplayName(Locale.ENGLISH)
            .takeIf { it.isNotEmpty() && it != tag }
    }.getOrNull()
}

/** Episode code followed by " - " and the episode title when it has one. */
fun formatEpisodeSubtitle(video: Video): String {
    val builder = StringBuilder()
    builder.append(formatEpisodeCode(video.season, video.episode, video.seasonRelativeEpisode))
    val title = video.title
    if (!title.isNullOrBlank()) {
        // With an empty episode code the title stands alone, without a leading separator.
        if (builder.isNotEmpty()) {
            builder.append(" - ")
        }
        builder.append(title)
    }
    return builder.toString()
}

/** True when [stream] has a url or a stream key that identifies it. */
fun hasStreamFingerprint(stream: Stream?): Boolean =
    stream?.let { !it.url.isNullOrBlank() || streamKey(stream) != null } == true

/** Short badge text for an HDR type; null for SDR. */
fun hdrLabel(type: HdrType, dvProfile: Int?): String? = when (type) {
    HdrType.SDR -> null
    HdrType.HDR10 -> "HDR"
    HdrType.HLG -> "HLG"
    // Profile 7 gets its own badge; any other or unknown profile shows as plain DV.
    HdrType.DOLBY_VISION -> if (dvProfile == 7) "DVP7" else "DV"
}

/** True when the audio format would be transcoded to Dolby Digital. */
fun isDdTranscodeInput(format: Format): Boolean {
    val sampleMimeType = format.sampleMimeType
    // AC-3 input is never reported as transcoded.
    if (sampleMimeType == "audio/ac3") {
        return false
    }
    val isDtsOrTrueHd = sampleMimeType == "audio/vnd.dts" ||
        sampleMimeType == "audio/vnd.dts.hd" ||
        sampleMimeType == "audio/true-hd"
    val channelCount = format.channelCount
    // DTS and TrueHD always qualify. Others qualify above two channels or with an unknown count,
    // so 6-channel AAC does and stereo AAC does not.
    return channelCount > 2 || channelCount <= 0 || isDtsOrTrueHd
}

/** True when the subtitle's language equals [targetLangCode] or is one of its track codes. */
fun Subtitle.matchesLanguage(targetLangCode: String): Boolean {
    val subtitleLang = lang?.lowercase() ?: return false
    val target = targetLangCode.lowercase()
    // An exact match needs no lookup; otherwise the target's Languages entry lists the codes
    // counted as the same language.
    if (subtitleLang == target) {
        return true
    }
    val entry = Languages.entryByLowercaseTag[target.lowercase()] ?: return false
    return entry.trackCodes.contains(subtitleLang.lowercase())
}

/**
 * Drops unknown and duplicate control ids from [stored] and appends any default controls that
 * are missing.
 */
fun normalizeControls(stored: List<PlayerControlEntry>): List<PlayerControlEntry> {
    // For duplicates the first stored entry wins. Stored order is kept, and missing defaults
    // follow in their default order.
    val known = stored
        .filter { PLAYER_CONTROL_IDS.contains(it.id) }
        .distinctBy { it.id }
    val presentIds = known.mapTo(HashSet()) { it.id }
    return known + DEFAULT_PLAYER_CONTROLS.filter { !presentIds.contains(it.id) }
}

/** Whether the content advisory should be shown for [contentKey] while [isPlaying]. */
@Composable
fun rememberContentAdvisoryVisible(contentKey: String?, isPlaying: Boolean): Boolean {
    // Lets the effect read the latest isPlaying without restarting when it changes.
    val currentIsPlaying = rememberUpdatedState(isPlaying)
    // Reset to hidden whenever contentKey changes.
    val visible = remember(contentKey) { mutableStateOf(false) }
    LaunchedEffect(contentKey) {
        // Waits until playback first runs; after that the flag stays set for this content.
        snapshotFlow { currentIsPlaying.value }.first { it }
        visible.value = true
    }
    // Hidden while paused and shown again on resume.
    return visible.value && isPlaying
}

/** Maps the audio language setting to a language code; "original" uses [originalLanguage]. */
fun resolveAudioLanguage(code: String, originalLanguage: String?): String? = when (code) {
    "none" -> null
    "original" -> originalLanguage?.takeIf { it.isNotBlank() }
    else -> code
}

/** Ids of the enabled controls that are also [eligible], in the user's order. */
fun resolveControlRow(controls: List<PlayerControlEntry>, eligible: Set<String>): ResolvedControlRow {
    // Normalized first, so controls missing from the stored list still appear with their defaults.
    val ids = normalizeControls(controls)
        .filter { it.enabled && eligible.contains(it.id) }
        .map { it.id }
    return ResolvedControlRow(ArrayList(ids))
}

/** Index of the first direct-playable stream accepted by [predicate], or null. */
fun selectAutoplayStreamFirstIdx(
    exposed: List<Pair<String, Stream>>,
    predicate: (String, Stream) -> Boolean,
): Int? = exposed
    .indexOfFirst { (addonUrl, stream) -> stream.isDirectPlayable() && predicate(addonUrl, stream) }
    .takeIf { it >= 0 }

/** Format of the first selected track of [trackType], or null. */
fun Tracks.selectedFormat(trackType: Int): Format? {
    // Returns the first selected track from the first group of that type that has one.
    for (group in groups) {
        if (group.type == trackType) {
            for (index in 0 until group.length) {
                if (group.isTrackSelected(index)) {
                    return group.getTrackFormat(index)
                }
            }
        }
    }
    return null
}

/** Decide whether [langLabel] should be prefixed to [name]. */
internal fun shouldPrefixLanguage(name: String?, langLabel: String?, langCode: String?): Boolean {
    // Without a language there is nothing to prefix; with no name the language alone becomes the
    // label.
    if (langLabel == null) {
        return false
    }
    if (name.isNullOrBlank()) {
        return true
    }
    // Compare against display form and English locale name, then ISO code and BCP-47 tag as words.
    val englishName = langCode?.let { englishLanguageName(it) }
    // Display names match anywhere, codes and tags only as whole words: "Full [en]" suppresses the
    // prefix, "often" does not.
    return !name.containsAnyIgnoreCase(
        listOf(langLabel, englishName),
    ) && !name.containsAnyAsWord(
        listOfNotNull(langCode, langCode?.let { Languages.bcp47TagForTrackCode(it) }),
    )
}

/** Snaps [fps] to the nearest standard rate when it is within 2% of it. */
fun snapToStandardRate(fps: Float): Float {
    // Distance is relative to the nearest rate. 23.98 is under 0.02% from 23.976 and snaps; 27 is
    // 8% from 25 and stays 27.
    val nearest = STANDARD_RATES.minBy { abs(it - fps) }
    return nearest.takeIf { abs(it - fps) / it < 0.02f } ?: fps
}

/** Splits subtitles into embedded tracks (no url) and external ones. */
fun List<Subtitle>.splitBySource(): SubtitleSplit =
    SubtitleSplit(ArrayList(filter { it.url == null }), ArrayList(filter { it.url != null }))

internal fun buildInfoPreview(state: PlayerLaunchState): MetaPreview? {
    val base = state.metaPreview ?: return null
    // Only series entries are rewritten with episode details. Other types, or an episode not found
    // in videos, get the base preview unchanged.
    if (state.contentType != "series") return base

    val currentVideo = state.videos.orEmpty().firstOrNull { it.id == state.contentId } ?: return base
    val description = currentVideo.overview?.takeIf { it.isNotBlank() } ?: base.description
    val releaseInfo = currentVideo.released ?: base.releaseInfo
    // The episode's runtime is used even when missing or not positive. The show-level runtime is
    // then dropped, not kept.
    val runtime = currentVideo.runtime
        ?.takeIf { it > 0 }
        ?.let { "$it min" }

    return base.copy(
        description = description,
        releaseInfo = releaseInfo,
        runtime = runtime,
    )
}

internal fun selectAudioTrack(exo: ExoPlayer, groupIndex: Int, trackIndex: Int) {
    val impl = exo
    val track = impl.currentTracks.groups.getOrNull(groupIndex) ?: return
    val trackGroup = track.mediaTrackGroup
    // Out-of-range indices and non-audio groups are ignored without touching the current
    // selection.
    if (trackGroup.type != C.TRACK_TYPE_AUDIO || trackIndex < 0 || trackIndex >= track.length) return
    val override = TrackSelectionOverride(trackGroup, listOf(trackIndex))
    // Clearing audio overrides first leaves this as the only audio override. Re-enabling the type
    // lets the choice apply even if audio had been turned off.
    val params = (impl.trackSelectionParameters as DefaultTrackSelector.Parameters)
        .buildUpon()
        .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
        .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
        .setOverrideForType(override)
        .build()
    impl.trackSelectionParameters = params
}
