/*
 * Derives badge data for a library item's current episode: its release time in epoch seconds,
 * whether it is episode one, its season, and how many aired, unwatched regular episodes remain.
 * Returns null when there is no metadata or no current video.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.utils.hasReachedAirDateGate
import java.time.Clock
import java.time.Instant

data class BadgeInfo(
    val imdbId: String,
    val releasedEpoch: Long?,
    val isEpisodeOne: Boolean,
    val season: Int?,
    val unwatchedCount: Int,
    val episodeVideo: Video,
)

// Moved from androidx/core/os/BundleKt.kt (library-named file).
fun deriveBadgeInfo(item: LibraryItem, meta: Meta?): BadgeInfo? {
    if (meta == null) return null
    val videos = meta.videos
    val video = item.resolveCurrentVideo(videos) ?: return null
    /**
     * A missing or unparseable release string yields null instead of throwing.
     */
    val releasedEpochSeconds = video.released?.let { released ->
        // Dates without a time are read as midnight UTC
        val instant = try {
            Instant.parse(released)
        } catch (e: Exception) {
            try {
                Instant.parse(released + "T00:00:00Z")
            } catch (e: Exception) {
                null
            }
        }
        instant?.epochSecond
    }
    val isFirstEpisode = video.episode == 1
    val clock = Clock.systemUTC()
    /**
     * Counts episodes that have an id and an episode number, a season of 1 or more (a missing
     * season counts as 0 and is skipped), are unwatched, and are either undated or past the
     * air-date gate; for example, two passing episodes and one failing the gate give 2.
     */
    val unwatchedCount = videos.count { candidate ->
        val released = candidate.released
        candidate.id != null &&
            (candidate.season ?: 0) > 0 &&
            candidate.episode != null &&
            !item.isVideoWatched(candidate) &&
            (released == null || hasReachedAirDateGate(released, false, clock))
    }
    return BadgeInfo(item.imdbId, releasedEpochSeconds, isFirstEpisode, video.season, unwatchedCount, video)
}
