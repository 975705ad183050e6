/*
 * Builds the TV player's next-episode popup and the plain helpers the player uses around playback.
 * NextVideoPopup holds two focus requesters, gives focus to the next-episode button, turns the
 * remaining countdown into a 0–1 progress value and passes it to NextEpisodeButton, which draws
 * that value as a fill behind its label. The other functions are free of UI state: they build an
 * autoplay PlayerLaunchState, snap frame rates, read colour metadata from a MediaFormat, build
 * episode-aware info previews and subtitle keys, and find, switch and name audio tracks on an
 * ExoPlayer.
 */
package app.selvivia.androidtv.ui.player

import android.media.MediaFormat
import android.os.Build

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.LocalColorScheme
import androidx.tv.material3.LocalTypography
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.ui.components.ButtonShape
import app.selvivia.androidtv.ui.components.PrimaryButton

/**
 * Mutable module-wide holder for a launch state; it is null until some caller assigns it.
 */
internal var _state: PlayerLaunchState? = null

@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun NextEpisodeButton(
    countdownSeconds: Int,
    progress: Float,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    val scheme = LocalColorScheme.current
    val typography = LocalTypography.current
    androidx.tv.material3.Surface(
        onClick = onClick,
        modifier = modifier.focusRequester(focusRequester),
        shape = ClickableSurfaceDefaults.shape(shape = ButtonShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = scheme.primaryContainer,
            contentColor = scheme.onPrimaryContainer,
            focusedContainerColor = scheme.primary,
            focusedContentColor = scheme.onPrimary,
        ),
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            // Countdown progress fill behind the label
            Box(modifier = Modifier.matchParentSize().clip(ButtonShape)) {
                // The fill is given a tall fixed height, and the clipped parent sized to the
                // button cuts it back to the button's shape. Its width fraction is clamped, so a
                // negative or overshooting progress draws nothing or a full bar.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progress.coerceIn(0f, 1f))
                        .height(100.dp)
                        .background(scheme.onPrimary.copy(alpha = 0.15f), shape = RectangleShape),
                )
            }
            Text(
                text = stringResource(R.string.player_next_episode_countdown, countdownSeconds),
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                style = typography.bodyMedium,
            )
        }
    }
}

@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun NextVideoPopup(
    countdownSeconds: Int,
    totalDuration: Int,
    onPlayNow: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val nextButtonFocusRequester = remember { FocusRequester() }
    val cancelFocusRequester = remember { FocusRequester() }

    // Keyed on Unit, so this runs once when the popup enters composition. It puts focus on the
    // play-next button rather than cancel, so a plain select press accepts the next episode.
    LaunchedEffect(Unit) {
        nextButtonFocusRequester.requestFocus()
    }

    // Progress grows as the countdown runs down. For example, 7 of 10 seconds left gives 0.3. A
    // zero or negative total gives 0 and avoids dividing by zero.
    val progress = if (totalDuration > 0) {
        1f - (countdownSeconds.toFloat() / totalDuration.toFloat())
    } else {
        0f
    }

    // Remembered per onDismiss, so the lambda is rebuilt only when the callback changes. Only a
    // Back key-down is consumed and dismisses the popup. Every other key returns false so focus
    // navigation still works.
    val keyHandler = remember(onDismiss) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown && event.key == Key.Back) {
                onDismiss()
                true
            } else {
                false
            }
        }
    }

    Row(
        modifier = modifier.onKeyEvent(keyHandler),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PrimaryButton(
            text = stringResource(R.string.player_next_cancel),
            onClick = onDismiss,
            focusRequester = cancelFocusRequester,
        )
        NextEpisodeButton(
            countdownSeconds = countdownSeconds,
            progress = progress,
            onClick = onPlayNow,
            focusRequester = nextButtonFocusRequester,
        )
    }
}

/**
 * Builds a series launch state with no stream URL, season or episode yet. Each field takes the
 * meta value when present and the caller's fallback otherwise. The first addon's URL becomes the
 * primary one, or an empty string when the list is empty.
 */
internal fun buildAutoplayLaunchState(
    meta: Meta?,
    contentType: String,
    contentId: String,
    addons: List<Addon>,
    addonDisplayNames: Map<String, String>,
    subtitle: String? = null,
    fallbackTitle: String = "",
    posterFallback: String? = null,
    backgroundFallback: String? = null,
    logoFallback: String? = null,
): PlayerLaunchState = PlayerLaunchState(
    url = "",
    title = meta?.name ?: fallbackTitle,
    subtitle = subtitle,
    background = meta?.background ?: backgroundFallback,
    logo = meta?.logo ?: logoFallback,
    poster = meta?.poster ?: posterFallback,
    seriesTitle = meta?.name ?: fallbackTitle,
    addonUrl = addons.firstOrNull()?.url ?: "",
    contentType = meta?.type ?: contentType,
    contentId = contentId,
    sourceAddonUrls = addons.map { it.url },
    addonDisplayNames = addonDisplayNames,
    videos = meta?.videos ?: emptyList(),
    isSeries = true,
    season = null,
    episode = null,
    creditsCast = meta?.creditsCast ?: emptyList(),
    creditsCrew = meta?.creditsCrew ?: emptyList(),
    metaPreview = meta?.toPreview(),
)

internal val STANDARD_RATES = floatArrayOf(
    23.976f, 24f, 25f, 29.97f, 30f, 50f, 59.94f, 60f,
)

// Snaps to the nearest standard frame rate when it is within 2%, otherwise keeps the input.
internal fun snapToStandardRate(rate: Float): Float {
    var closest = STANDARD_RATES[0]
    var minDiff = kotlin.math.abs(closest - rate)
    for (i in 1 until STANDARD_RATES.size) {
        val diff = kotlin.math.abs(STANDARD_RATES[i] - rate)
        if (diff < minDiff) {
            minDiff = diff
            closest = STANDARD_RATES[i]
        }
    }
    return if (minDiff / closest < 0.02f) closest else rate
}

/**
 * A key missing from the format gives null instead of letting getInteger throw.
 */
internal fun MediaFormat.toDecoderVideoMetadata(): DecoderVideoMetadata {
    return DecoderVideoMetadata(
        colorTransfer = if (containsKey(MediaFormat.KEY_COLOR_TRANSFER)) {
            getInteger(MediaFormat.KEY_COLOR_TRANSFER)
        } else {
            null
        },
        colorStandard = if (containsKey(MediaFormat.KEY_COLOR_STANDARD)) {
            getInteger(MediaFormat.KEY_COLOR_STANDARD)
        } else {
            null
        },
        hasHdr10PlusInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            containsKey(MediaFormat.KEY_HDR10_PLUS_INFO),
    )
}

/**
 * Returns null when the state has no preview and returns the preview unchanged for non-series
 * content. For series it overlays the current episode's overview, release date and runtime, and
 * the base values stay wherever the episode has none.
 */
internal fun buildInfoPreview(state: PlayerLaunchState): MetaPreview? {
    val base = state.metaPreview ?: return null
    if (state.contentType != "series") return base

    val currentVideo = state.videos.firstOrNull { it.id == state.contentId } ?: return base
    val description = currentVideo.overview?.takeIf { it.isNotBlank() } ?: base.description
    val releaseInfo = currentVideo.released ?: base.releaseInfo
    // Only a positive runtime is shown, as in "42 min". Otherwise runtime is null and replaces the
    // base value rather than falling back to it.
    val runtime = currentVideo.runtime
        ?.takeIf { it > 0 }
        ?.let { "$it min" }

    return base.copy(
        description = description,
        releaseInfo = releaseInfo,
        runtime = runtime,
        releaseTag = state.subtitle ?: formatEpisodeSubtitle(currentVideo),
        isSeries = true,
    )
}

/**
 * Zero-pads season and episode to at least two digits, so season 1, episode 5, "Pilot" gives
 * "S01E05 - Pilot". A title alone gives just the title, and nothing at all gives an empty string.
 */
internal fun formatEpisodeSubtitle(video: Video): String {
    val sb = StringBuilder()
    if (video.season != null) sb.append("S${video.season.toString().padStart(2, '0')}")
    if (video.episode != null) sb.append("E${video.episode.toString().padStart(2, '0')}")
    val rawTitle = video.title
    if (!rawTitle.isNullOrBlank()) {
        if (sb.isNotEmpty()) sb.append(" - ")
        sb.append(rawTitle)
    }
    return sb.toString()
}

/**
 * Returns silently if the group index is out of range, the group is not audio, or the track index
 * is outside the group.
 */
internal fun selectAudioTrack(exo: ExoPlayer, groupIndex: Int, trackIndex: Int) {
    val impl = exo
    val track = impl.currentTracks.groups.getOrNull(groupIndex) ?: return
    val trackGroup = track.mediaTrackGroup
    if (trackGroup.type != C.TRACK_TYPE_AUDIO || trackIndex < 0 || trackIndex >= track.length) return
    val override = TrackSelectionOverride(trackGroup, listOf(trackIndex))
    // Clearing the earlier audio overrides keeps only the new track pinned, and the audio type is
    // re-enabled in case it was turned off. Assigning the parameters makes the player re-select
    // tracks.
    val params = (impl.trackSelectionParameters as DefaultTrackSelector.Parameters)
        .buildUpon()
        .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
        .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
        .setOverrideForType(override)
        .build()
    impl.trackSelectionParameters = params
}

// Stable key identifying a subtitle choice: "off", an embedded track or an external addon subtitle.
internal fun buildSubtitleFingerprint(subtitle: Subtitle?): String {
    if (subtitle == null) return "off"
    val lang = subtitle.lang ?: "und"
    return if (subtitle.url != null) {
        val addonKey = (subtitle.addonName ?: "")
        val idKey = subtitle.id?.split(":", limit = 3)?.getOrNull(2)
            ?: subtitle.id
            ?: "unknown"
        "external|$lang|$addonKey|$idKey"
    } else {
        "embedded|$lang|${subtitle.isForced}|${subtitle.isHearingImpaired}"
    }
}

/**
 * Scans the groups in order and returns the format of the first selected track of the given type,
 * or null if none is selected.
 */
internal fun Tracks.selectedFormat(trackType: Int): Format? {
    for (group in groups) {
        if (group.mediaTrackGroup.type != trackType) continue
        for (i in 0 until group.length) {
            if (group.isTrackSelected(i)) return group.getTrackFormat(i)
        }
    }
    return null
}

/**
 * Maps known audio MIME types to display names. Any other value loses an "audio/" prefix and is
 * upper-cased, so "audio/alac" becomes "ALAC". Null stays null.
 */
internal fun getCodecName(mimeType: String?): String? {
    return when (mimeType) {
        "audio/mp4a-latm", "audio/mp4" -> "AAC"
        "audio/ac3" -> "Dolby Digital"
        "audio/e-ac3", "audio/eac3" -> "Dolby Digital Plus"
        "audio/eac3-joc" -> "Dolby Atmos"
        "audio/truehd", "audio/true-hd" -> "Dolby TrueHD"
        "audio/vnd.dts.hd", "audio/dts-hd" -> "DTS-HD"
        "audio/vnd.dts", "audio/dts" -> "DTS"
        "audio/flac" -> "FLAC"
        "audio/mpeg" -> "MP3"
        "audio/mpeg-L2" -> "MP3"
        "audio/opus" -> "Opus"
        "audio/vorbis" -> "Vorbis"
        "audio/raw" -> "PCM"
        "audio/mlp" -> "MLP"
        else -> mimeType?.removePrefix("audio/")?.uppercase()
    }
}
