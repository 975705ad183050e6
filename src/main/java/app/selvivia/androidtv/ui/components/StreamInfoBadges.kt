/*
 * Renders a single fixed-height row of small text chips that sum up a playing stream: resolution
 * class, HDR format and its fallback, HDR10+, audio and bitrate. StreamInfoBadges reads a
 * PlaybackStreamInfo, works out each label and draws a Badge only for labels that are non-null, so
 * missing data simply drops its chip. Badge and TranscodedAudioBadge use the same clip, background
 * and padding so the chips match. hdrLabel maps HDR types to short strings and returns null for
 * SDR.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.player.HdrType
import app.selvivia.androidtv.ui.player.PlaybackStreamInfo
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite
import java.util.Locale
import kotlin.uuid.withLatinDigits

internal val BadgeBg = Color.Black.copy(alpha = 0.3f)

@Composable
internal fun Badge(text: String) {
    Text(
        text = text,
        color = LocalPlayerWhite.current,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .clip(ChipShape)
            .background(BadgeBg)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}

/**
 * Returns null for SDR so no chip is shown. The Dolby Vision profile matters only when it equals
 * 7, which gives DVP7; any other or missing profile gives DV.
 */
internal fun hdrLabel(type: HdrType, dvProfile: Int? = null): String? = when (type) {
    HdrType.Sdr -> null
    HdrType.Hdr10 -> "HDR"
    HdrType.Hlg -> "HLG"
    HdrType.DolbyVision -> if (dvProfile == 7) "DVP7" else "DV"
}

@Composable
internal fun TranscodedAudioBadge() {
    // Shown instead of the normal audio tag when the audio was transcoded. Its text is fixed, and
    // the icon has no content description, so only the text is read out.
    Row(
        modifier = Modifier
            .clip(ChipShape)
            .background(BadgeBg)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(
            text = "DD 5.1",
            color = LocalPlayerWhite.current,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Medium,
        )
        Icon(
            imageVector = Icons.Filled.SwapHoriz,
            contentDescription = null,
            tint = LocalPlayerWhite.current,
            modifier = Modifier.size(14.dp),
        )
    }
}

@Composable
fun StreamInfoBadges(
    info: PlaybackStreamInfo,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.height(42.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The resolution class is taken from whichever dimension ranks higher.
        val resolution = if (info.width != null && info.height != null) {
            val widthTier = when {
                info.width!! >= 3000 -> 5
                info.width!! >= 2400 -> 4
                info.width!! >= 1700 -> 3
                info.width!! >= 1100 -> 2
                info.width!! >= 800 -> 1
                else -> 0
            }
            val heightTier = when {
                info.height!! >= 2000 -> 5
                info.height!! >= 1300 -> 4
                info.height!! >= 1000 -> 3
                info.height!! >= 700 -> 2
                info.height!! >= 460 -> 1
                else -> 0
            }
            // For example, 1920x800 gives width tier 3 and height tier 2, so the max is 3 and the
            // badge reads 1080p; 640x360 falls to tier 0 and shows the raw 640x360.
            when (maxOf(widthTier, heightTier)) {
                5 -> "4K"
                4 -> "1440p"
                3 -> "1080p"
                2 -> "720p"
                1 -> "480p"
                else -> "${info.width}x${info.height}"
            }
        } else {
            null
        }

        resolution?.let { Badge(text = it) }
        hdrLabel(info.hdr, info.dvProfile)?.let { Badge(text = it) }
        // The fallback is labelled without a profile, so a Dolby Vision fallback always reads DV.
        info.hdrFallback?.let { hdrLabel(it)?.let { label -> Badge(text = label) } }
        if (info.hdr10Plus) Badge(text = "HDR10+")

        if (info.transcodedToDd) {
            TranscodedAudioBadge()
        } else {
            // Atmos wins over codec and channels. Otherwise codec and channels are joined, so
            // Dolby Digital Plus with 6 channels gives DD+ 5.1, and 3 channels gives 3ch.
            val audioTag = when {
                info.atmos -> "Atmos"
                info.audioCodec != null || info.audioChannels != null -> {
                    val channels = when (info.audioChannels) {
                        1 -> "Mono"
                        2 -> "Stereo"
                        6 -> "5.1"
                        8 -> "7.1"
                        null -> null
                        else -> "${info.audioChannels}ch"
                    }
                    val codec = when (info.audioCodec) {
                        "Dolby Digital" -> "DD"
                        "Dolby Digital Plus" -> "DD+"
                        "Dolby TrueHD" -> "TrueHD"
                        else -> info.audioCodec
                    }
                    // Either part may be null and is dropped; a tag with no visible text becomes
                    // null so no empty chip is drawn.
                    listOfNotNull(codec, channels).joinToString(" ").ifBlank { null }
                }
                else -> null
            }
            audioTag?.let { Badge(text = it) }
        }

        // Zero, negative or missing bitrates show nothing. At 10 Mbps and above the value is cut
        // to whole megabits, so 25,400,000 gives 25 Mbps; below that one decimal is kept, so
        // 4,200,000 gives 4.2 Mbps.
        val bitrate = info.streamBitrateBps
            ?.takeIf { it > 0 }
            ?.let {
                val mbps = it / 1_000_000.0
                if (mbps >= 10.0) "${mbps.toInt()} Mbps"
                else "%.1f Mbps".format(Locale.getDefault().withLatinDigits(), mbps)
            }
        bitrate?.let { Badge(text = it) }
    }
}
