/*
 * Holds content type and id, a video list, a random-mode flag and a history set; the data class
 * compares all five by value, list and set contents included.
 */
package app.selvivia.androidtv.playback

import app.selvivia.androidtv.domain.stremio.Video

data class EpisodeFlowControllerNextVideoKey(
    val contentType: String?,
    val contentId: String?,
    val videos: List<Video>,
    val randomMode: Boolean,
    val randomHistory: Set<String>,
) {
    override fun toString(): String =
        "NextVideoKey(contentType=$contentType, contentId=$contentId, videos=$videos, " +
            "randomMode=$randomMode, randomHistory=$randomHistory)"
}
