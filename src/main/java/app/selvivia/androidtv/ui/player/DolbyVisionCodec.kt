package app.selvivia.androidtv.ui.player

import android.media.MediaFormat
import android.os.Build

/**
 * A Dolby Vision codec string such as "dvhe.08.06" or "dav1.10.09": group 1 is the profile number,
 * group 2 the level.
 */
val DV_CODEC_RE = Regex("""^(?:dvhe|dvh1|dvav|dva1|dav1)\.(\d{1,2})(?:\.(\d{1,2}))?""")

/** The Dolby Vision profile of the first codec string that names one, or null. */
fun extractDvProfileNumber(codecs: List<String>): Int? =
    codecs.asSequence()
        .flatMap { it.split(",").asSequence() }
        .mapNotNull { DV_CODEC_RE.find(it.trim().lowercase())?.groupValues?.get(1)?.toIntOrNull() }
        .firstOrNull()

/**
 * The HDR layers a Dolby Vision codec string implies: "DV/HDR10" for profiles 7 and 8 (HDR10 base
 * layer), "DV/SDR" for profiles 4 and 9 (SDR base layer), "DV" for single-layer profiles without a
 * fallback (5, 10), null for a codec string that is not Dolby Vision.
 */
fun hdrInfoFromDvCodec(codec: String): String? {
    val profile = DV_CODEC_RE.find(codec.trim().lowercase())?.groupValues?.get(1)?.toIntOrNull() ?: return null
    return when (profile) {
        7, 8 -> "DV/HDR10"
        4, 9 -> "DV/SDR"
        else -> "DV"
    }
}

/** Colour hints of the decoder's output format (MediaFormat keys), read for the stream info. */
data class DecoderVideoMetadata(
    val colorTransfer: Int?,
    val colorStandard: Int?,
    val hasHdr10PlusMetadata: Boolean,
)

/** Reads the color and HDR10+ hints of a decoder output format. */
fun MediaFormat.toDecoderVideoMetadata(): DecoderVideoMetadata {
    // Absent keys give null instead of throwing.
    val colorTransfer = if (containsKey("color-transfer")) getInteger("color-transfer") else null
    val colorStandard = if (containsKey("color-standard")) getInteger("color-standard") else null
    // The HDR10+ key is looked for only from API 29.
    val hasHdr10Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && containsKey("hdr10-plus-info")
    return DecoderVideoMetadata(colorTransfer, colorStandard, hasHdr10Plus)
}
