package app.selvivia.androidtv.data

/**
 * Result of resolving a YouTube trailer to a playable stream URL.
 */
data class TrailerStreamResult(
    val url: String,
    val audioUrl: String? = null,
    val format: StreamFormat,
    val videoId: String,
    val source: String? = null,
    val durationMs: Long? = null
)

/**
 * ADAPTIVE results may carry audioUrl and durationMs; MP4 results leave both null.
 */
enum class StreamFormat {
    ADAPTIVE,   // Separate video and audio streams
    MP4         // Single MP4 stream from the backend
}
