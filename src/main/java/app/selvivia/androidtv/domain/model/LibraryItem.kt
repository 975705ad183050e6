/*
 * A serializable per-title record of library membership, playback progress, watched markers,
 * stream choice and track overrides, with queries over it. Episodes are tracked under two schemes:
 * string video ids (watchedIds, currentVideoId) and numeric episode ids (watchedEpisodeIds,
 * currentEpisodeId). isIdNative picks which scheme the video lookups read. isInContinueWatching
 * combines dismissal, drop, seriesPlaybackState and air-date gates. shouldPersist reports whether
 * any stored state differs from the defaults.
 */
package app.selvivia.androidtv.domain.model

import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.utils.hasReachedAirDateGate
import java.time.Clock
import kotlinx.serialization.Serializable

@Serializable
data class LibraryItem(
    val imdbId: String,
    val type: String,
    val name: String,
    val poster: String?,

    val inLibrary: Boolean = false,
    val watchlistId: String? = null,

    val timeOffset: Long = 0,
    val duration: Long = 0,
    val watched: Boolean = false,
    val lastWatchedAt: Long = 0,
    val currentVideoId: String? = null,
    val currentEpisodeTitle: String? = null,

    val episodeProgress: Map<String, Long> = emptyMap(),

    val watchedIds: List<String> = emptyList(),

    val lastStreamIndex: Int? = null,
    val lastStreamKey: String? = null,
    val lastStream: LastStream? = null,

    val inLibraryAt: Long = 0,
    val inWatchlistAt: Long = 0,

    val audioTrackOverrides: Map<String, String> = emptyMap(),
    val subtitleTrackOverrides: Map<String, String> = emptyMap(),
    val videoScaleMode: String? = null,

    val updatedAt: Long = 0,

    val dismissedFromCWAt: Long = 0,

    val resurfacedAt: Long = 0,

    val droppedAt: Long = 0,

    val unwatchedAt: Long = 0,
    val unwatchedIds: Map<String, Long> = emptyMap(),

    val upcomingAirDates: List<UpcomingAirDate> = emptyList(),

    val derivedAge: Int? = null,

    val watchedEpisodeIds: List<Long> = emptyList(),
    val unwatchedEpisodeIds: Map<Long, Long> = emptyMap(),
    val currentEpisodeId: Long? = null,
) {
    /**
     * Built on first use from the immutable lists, so repeated isVideoWatched calls are hash
     * lookups rather than list scans.
     */
    private val watchedIdSet by lazy { watchedIds.toSet() }
    internal val watchedEpisodeIdSet by lazy {
        watchedEpisodeIds.toSet()
    }

    /**
     * Series defer to seriesPlaybackState and count only IN_PROGRESS. Other types need a positive
     * timeOffset, so an item at offset 0 reports nothing to clear even when watched.
     */
    fun hasClearableProgress(): Boolean =
        when (type) {
            "series" -> seriesPlaybackState(this)?.state == SeriesState.IN_PROGRESS
            else -> timeOffset > 0
        }

    fun isCurrentVideo(video: Video): Boolean {
        return if (isIdNative()) {
            currentEpisodeId != null && video.episodeId == currentEpisodeId
        } else {
            currentVideoId != null && video.id == currentVideoId
        }
    }

    /**
     * Returns the first match in list order, or null when nothing matches or no current id is set.
     */
    fun resolveCurrentVideo(videos: List<Video>): Video? {
        for (v in videos) {
            if (isCurrentVideo(v)) return v
        }
        return null
    }

    fun isVideoWatched(video: Video): Boolean {
        val videoId = video.id
        val episodeId = video.episodeId
        return if (isIdNative()) {
            episodeId != null && episodeId in watchedEpisodeIdSet
        } else {
            videoId != null && videoId in watchedIdSet
        }
    }

    /**
     * Any numeric-id data switches the whole item to the episode-id scheme. An item with only
     * currentEpisodeId set then ignores watchedIds and currentVideoId entirely.
     */
    fun isIdNative(): Boolean {
        return watchedEpisodeIds.isNotEmpty() ||
            unwatchedEpisodeIds.isNotEmpty() ||
            currentEpisodeId != null
    }

    /**
     * Zero means never resurfaced. A watch after the resurface clears the pending state.
     */
    val isPendingAutoResurface: Boolean
        get() = resurfacedAt > 0L && resurfacedAt > lastWatchedAt

    /**
     * Takes the later of the two, so resurfacing moves an item forward in ordering.
     */
    val cwSortKey: Long
        get() = maxOf(lastWatchedAt, resurfacedAt)

    fun isInContinueWatching(
        progressStart: Float,
        progressEnd: Float,
        includeUnreleased: Boolean,
        clock: Clock = Clock.systemUTC(),
    ): Boolean {
        var episodeIdMatched = currentEpisodeId
        val videoId = currentVideoId
        val airDates = upcomingAirDates
        val dismissed = dismissedFromCWAt
        // A dismissal hides the item until a later watch or resurface pushes cwSortKey past it.
        // Equal timestamps stay hidden.
        if (dismissed > 0 && dismissed >= cwSortKey) return false
        return when (type) {
            "series" -> {
                // Only a later watch undoes a drop; resurfacedAt is not consulted here.
                if (droppedAt > 0 && droppedAt >= lastWatchedAt) return false
                val playback = seriesPlaybackState(this)
                // Both IN_PROGRESS and NEXT_UP qualify. A null playback state fails both
                // comparisons and is excluded.
                if (playback?.state != SeriesState.IN_PROGRESS && playback?.state != SeriesState.NEXT_UP) return false

                // Only ranges tied to the current episode, by numeric id or by video id, are
                // checked. With no current id, the item passes.
                if (videoId != null || episodeIdMatched != null) {
                    if (airDates.isNotEmpty()) {
                        val relevant = airDates.filter { range ->
                            val matches = (episodeIdMatched != null && range.episodeId == episodeIdMatched) ||
                                (videoId != null && range.id == videoId)
                            matches
                        }
                        for (range in relevant) {
                            // A single matching range that has not reached its gate hides the
                            // item.
                            if (!hasReachedAirDateGate(range.date, includeUnreleased, clock)) return false
                        }
                        true
                    } else {
                        true
                    }
                } else {
                    true
                }
            }

            "movie" -> {
                // Movies check every range, without any id matching.
                for (range in airDates) {
                    if (!hasReachedAirDateGate(range.date, includeUnreleased, clock)) return false
                }
                val dur = duration
                // A zero duration is rejected here, which also keeps the division below away from
                // zero.
                if (dur <= 0) return false
                val offset = timeOffset
                // Example: duration 6000 and offset 300 give 0.05, below a progressStart of 0.1,
                // so the item is excluded. Offset 5700 gives 0.95; with progressEnd 0.9 it is
                // excluded only if watched.
                if (offset <= 0 || offset.toFloat() / dur < progressStart) return false
                !(watched && offset.toFloat() / dur >= progressEnd)
            }

            else -> false
        }
    }

    /**
     * lastWatchedAt, episodeProgress, watchlistId and the other timestamps do not by themselves
     * make this true.
     */
    fun shouldPersist(): Boolean {
        return inLibrary ||
            timeOffset > 0 ||
            watched ||
            lastStreamIndex != null ||
            lastStreamKey != null ||
            lastStream != null ||
            audioTrackOverrides.isNotEmpty() ||
            subtitleTrackOverrides.isNotEmpty() ||
            videoScaleMode != null ||
            watchedIds.isNotEmpty() ||
            droppedAt > 0 ||
            unwatchedAt > 0 ||
            unwatchedIds.isNotEmpty() ||
            watchedEpisodeIds.isNotEmpty() ||
            unwatchedEpisodeIds.isNotEmpty()
    }
}
