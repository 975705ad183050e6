package app.selvivia.androidtv.utils

/**
 * Result of a successful YouTube extraction: separate video and audio stream URLs, plus the
 * duration when known.
 */
internal data class YouTubeStreamResult(
    val videoUrl: String,
    val audioUrl: String,
    val durationMs: Long?
)
