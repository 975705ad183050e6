/*
 * Serializable request body that carries a library item's state: its type and name, its playback
 * position and duration, its watched progress, its stream and track choices, and several
 * timestamps.
 */
package app.selvivia.androidtv.network

import app.selvivia.androidtv.domain.model.LastStream
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * The opt-in is needed because EncodeDefault is marked experimental in kotlinx.serialization. With
 * a Json format whose encodeDefaults is false, properties left at their defaults are dropped from
 * the output, but watchedIds is still written, for example as an empty array.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class LibraryItemUpdateRequest(
    val type: String,
    val name: String,
    val poster: String? = null,
    val inLibrary: Boolean = false,
    val watchlistId: String? = null,
    val timeOffset: Long = 0,
    val duration: Long = 0,
    val watched: Boolean = false,
    val lastWatchedAt: Long? = null,
    val currentVideoId: String? = null,
    val currentEpisodeTitle: String? = null,
    val episodeProgress: Map<String, String> = emptyMap(),
    // Always serialized, even when empty.
    @EncodeDefault
    val watchedIds: List<String> = emptyList(),
    val lastStreamIndex: Int? = null,
    /** Stream key associated with [lastStreamIndex]. */
    val lastStreamKey: String? = null,
    val lastStream: LastStream? = null,
    val forceReset: Boolean = false,
    val updatedAt: Long? = null,
    val audioTrackOverrides: Map<String, String>? = null,
    val subtitleTrackOverrides: Map<String, String>? = null,
    val videoScaleMode: String? = null,
    val playbackState: String? = null,
    val dismissedFromCWAt: Long? = null,
    val resurfacedAt: Long? = null,
    val droppedAt: Long? = null,
    val derivedAge: Int? = null,
    val watchedEpisodeIds: List<String>? = null,
    val currentEpisodeId: Long? = null
)
