package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.domain.stremio.Video

/**
 * What the stream picker is currently fetching streams for.
 */
data class StreamsTarget(
    val contentType: String,
    val contentId: String,
    val subtitle: String?,
    val video: Video?,
    val returnToEpisodes: Boolean,
)
