package app.selvivia.androidtv.network

import app.selvivia.androidtv.domain.model.LastStream
import kotlinx.serialization.Serializable

/**
 * Library or watchlist item as exchanged during sync.
 */
@Serializable
data class SyncLibraryItem(
    val imdbId: String,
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
    val episodeProgress: Map<String, Long> = emptyMap(),
    val watchedIds: List<String> = emptyList(),

    // Resume data
    val lastStreamIndex: Int? = null,
    val lastStreamKey: String? = null,
    val lastStream: LastStream? = null,

    // Override timestamps
    val inLibraryAt: Long? = null,
    val inWatchlistAt: Long? = null,

    // Sync tracking
    val updatedAt: Long? = null,

    // Persisted per-show track overrides
    val audioTrackOverrides: Map<String, String>? = null,
    val subtitleTrackOverrides: Map<String, String>? = null,
    val videoScaleMode: String? = null,

    // Continue Watching state
    val dismissedFromCWAt: Long? = null,
    val resurfacedAt: Long? = null,
    val droppedAt: Long? = null,
    val upcomingAirDates: List<String> = emptyList(),
    val derivedAge: Int? = null,
    val unwatchedAt: Long? = null,
    val unwatchedIds: Map<String, Long>? = null,

    // Episode-level watch state
    val watchedEpisodeIds: List<Long>? = null,
    val unwatchedEpisodeIds: Map<String, Long>? = null,
    // Identity of the episode the resume point refers to
    val currentEpisodeId: Long? = null,
)
