package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.stremio.Video

/**
 * Release time and season may be null; callers must handle both.
 */
data class BadgeInfo(
    val imdbId: String,
    val releasedEpoch: Long?,
    val isEpisodeOne: Boolean,
    val season: Int?,
    val unwatchedCount: Int,
    val episodeVideo: Video,
)
