package app.selvivia.androidtv.domain.model

/**
 * Where trailers play: in the app's embedded player, in the YouTube app, or in the app first with
 * the YouTube app as the fallback. [id] is the value stored in ProfileSettings.trailerPlayer.
 */
enum class TrailerPlayer(val id: String) {
    SELVIVIA("selvivia"),
    YOUTUBE_APP("youtube_app"),
    SELVIVIA_THEN_YOUTUBE_APP("selvivia_then_youtube_app");

    companion object {
        /** The player stored under [id]; an unknown or missing id plays in the app. */
        fun fromId(id: String?): TrailerPlayer = entries.firstOrNull { it.id == id } ?: SELVIVIA
    }
}
