package app.selvivia.androidtv.playback

/**
 * Data class: equal only when every field matches, with null equal to null.
 */
data class UmbrellaKey(
    val covered: Boolean,
    val playWhenReady: Boolean,
    val noCompatible: Boolean,
    val timeoutSeconds: Int,
    val index: Int,
    val url: String?,
    val contentId: String?,
)
