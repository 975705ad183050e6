package app.selvivia.androidtv.ui.player

import androidx.media3.common.C
import androidx.media3.common.Tracks
import kotlinx.serialization.Serializable

/** One audio track of the player, addressed as the player's track group and index in it. */
@Serializable
data class AudioTrackInfo(
    val groupIndex: Int,
    val trackIndexInGroup: Int,
    val displayName: String,
    val isSelected: Boolean = false,
)

/** The audio tracks of [tracks], labelled by language, codec and channel count. */
fun Tracks.audioTrackInfos(): List<AudioTrackInfo> =
    groups.withIndex().filter { it.value.type == C.TRACK_TYPE_AUDIO }.flatMap { (groupIndex, group) ->
        (0 until group.length).map { i ->
            val format = group.getTrackFormat(i)
            val name = listOfNotNull(
                format.label ?: format.language,
                getCodecName(format.sampleMimeType),
                format.channelCount.takeIf { it > 0 }?.let { "${it}ch" },
            ).joinToString(" · ").ifEmpty { "Track ${i + 1}" }
            AudioTrackInfo(groupIndex, i, name, group.isTrackSelected(i))
        }
    }

/** Readable codec name for an audio MIME type. */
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
