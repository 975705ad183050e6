/*
 * Holds a serializable snapshot of the watch position and duration, plus optional episode, stream
 * and watched-list details.
 */
package app.selvivia.androidtv.network

import app.selvivia.androidtv.domain.model.LastStream
import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates the serializer from this annotation; every field
 * after lastWatchedAt defaults to null, so building one needs only the three Long values.
 */
@Serializable
data class ProgressUpdateRequest(
    val timeOffset: Long,
    val duration: Long,
    val lastWatchedAt: Long,
    val currentVideoId: String? = null,
    val currentEpisodeTitle: String? = null,
    val episodeProgress: Map<String, Long>? = null,
    val watchedIds: List<String>? = null,
    val lastStreamIndex: Int? = null,
    val lastStreamKey: String? = null,
    val lastStream: LastStream? = null,
    val playbackState: String? = null,
    val watchedEpisodeIds: List<String>? = null,
    val currentEpisodeId: Long? = null
)
