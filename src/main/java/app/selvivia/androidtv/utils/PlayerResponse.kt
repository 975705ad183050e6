package app.selvivia.androidtv.utils

import kotlinx.serialization.Serializable

/** The parts of an InnerTube `/player` response that [YouTubeExtractor] reads. */
@Serializable
data class PlayerResponse(
    val playabilityStatus: PlayabilityStatus? = null,
    val streamingData: StreamingData? = null,
    val videoDetails: VideoDetails? = null,
)

/** "OK" when the video can be played; other values name the reason it cannot. */
@Serializable
data class PlayabilityStatus(val status: String? = null)

/** One adaptive (video-only or audio-only) format. */
@Serializable
data class AdaptiveFormat(
    val url: String? = null,
    val mimeType: String? = null,
    val height: Int? = null,
    val bitrate: Long? = null,
)
