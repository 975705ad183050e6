package app.selvivia.androidtv.playback

import app.selvivia.androidtv.domain.stremio.Stream

/** Stream resolved ahead of time for the next episode. */
internal data class PrefetchedNextEpisode(
    val nextVideoId: String,
    val stream: Stream,
    val streams: List<Stream>?,
    val transportUrl: String,
)
