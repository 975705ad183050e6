/*
 * Pairs a next-episode id with one stream, a stream list and a transport URL.
 */
package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.domain.stremio.Stream

data class PrefetchedNextEpisode(
    val nextVideoId: String,
    val stream: Stream,
    val streams: List<Stream>,
    val transportUrl: String,
)
