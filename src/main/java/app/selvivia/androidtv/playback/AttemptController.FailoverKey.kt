package app.selvivia.androidtv.playback

/**
 * Data class: two keys are equal only when all four fields match.
 */
data class FailoverKey(
    val unsupported: Boolean,
    val error: Boolean,
    val stuck: Boolean,
    val index: Int,
)
