/*
 * Computes updated copies of a LibraryItem when one episode or a whole series is marked watched,
 * leaving the input item unchanged. Both operations first use isIdCurrency to pick which watched
 * list to update: the episode-ID list when every video carries an episodeId, otherwise the legacy
 * video-ID list. markEpisodeWatched adds one ID and moves the cursor to whatever
 * findNextAvailableEpisode returns after the watched video. markSeriesWatched adds every released
 * episode and leaves the cursor on the last one. The clock parameter only feeds the release
 * checks; lastWatchedAt always reads the system clock and is stored in seconds.
 */
package app.selvivia.androidtv.domain.series

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.domain.model.findNextAvailableEpisode
import app.selvivia.androidtv.utils.isFutureRelease

import java.time.Clock

import kotlin.comparisons.compareBy

/**
 * Pure-function mutators for series progress.
 */
object SeriesProgressMutator {

    /**
     * True if [videos] uses ID-based currency.
     * Determined by whether [videos] is non-empty and every video has a
     * non-null [Video.episodeId].
     * When this holds, [LibraryItem.watchedEpisodeIds] is the canonical
     * source of truth. When not, [LibraryItem.watchedIds] is.
     */
    fun isIdCurrency(videos: List<Video>): Boolean =
        videos.isNotEmpty() && videos.all { it.episodeId != null }

    /**
     * Marks an episode as watched and advances the progress cursor to the
     * next available episode.
     */
    fun markEpisodeWatched(
        item: LibraryItem,
        videoId: String,
        videos: List<Video>,
        clock: Clock = Clock.systemUTC()
    ): LibraryItem {
        // These start from the item's current values so that any field without a newer value is
        // written back unchanged.
        var nextCursor = item.currentVideoId
        var nextTitle = item.currentEpisodeTitle
        var nextEpisodeIds = item.watchedEpisodeIds
        var nextLegacyIds = item.watchedIds

        if (isIdCurrency(videos)) {
            val video = videos.find { it.id == videoId }
            val episodeId = video?.episodeId
            // When videoId matches no video, video is null and nothing is added; an episodeId
            // already in the set is not appended a second time.
            if (episodeId != null && !item.watchedEpisodeIdSet.contains(episodeId)) {
                nextEpisodeIds = item.watchedEpisodeIds + episodeId
            }
            val next = findNextAvailableEpisode(videos, videoId, clock)
            // The cursor falls back in order: the next episode, then the watched video itself (at
            // the end of the series), then the old cursor when videoId is not in the list. For
            // example, watching the final episode with nothing after it leaves the cursor on that
            // final episode.
            nextCursor = next?.id ?: video?.id ?: nextCursor
            val nextEpisodeId = next?.episodeId ?: video?.episodeId ?: item.currentEpisodeId
            nextTitle = next?.title ?: video?.title ?: nextTitle
            // timeOffset becomes 1 when a next episode was found and 0 otherwise.
            return item.copy(
                timeOffset = if (next != null) 1L else 0L,
                watched = true,
                lastWatchedAt = System.currentTimeMillis() / 1000,
                currentVideoId = nextCursor,
                currentEpisodeTitle = nextTitle,
                watchedEpisodeIds = nextEpisodeIds,
                currentEpisodeId = nextEpisodeId
            )
        } else {
            // Unlike the ID branch, the raw videoId is recorded even if it matches no video in the
            // list.
            if (videoId !in nextLegacyIds) {
                nextLegacyIds = nextLegacyIds + videoId
            }
            val next = findNextAvailableEpisode(videos, videoId, clock)
            val video = videos.find { it.id == videoId }
            nextCursor = next?.id ?: video?.id ?: nextCursor
            nextTitle = next?.title ?: video?.title ?: nextTitle
            return item.copy(
                timeOffset = if (next != null) 1L else 0L,
                watched = true,
                lastWatchedAt = System.currentTimeMillis() / 1000,
                currentVideoId = nextCursor,
                currentEpisodeTitle = nextTitle,
                watchedIds = nextLegacyIds
            )
        }
    }

    /**
     * Marks every released episode of the series watched and moves the
     * cursor to the last of them. Future-release episodes are not added.
     */
    fun markSeriesWatched(
        item: LibraryItem,
        allVideos: List<Video>,
        clock: Clock = Clock.systemUTC()
    ): LibraryItem {
        if (isIdCurrency(allVideos)) {
            val released = allVideos
                .filter {
                    // Videos without an id, season or episode, and those released after the
                    // clock's current time, are dropped. Sorting by season and then episode makes
                    // last() the latest released episode.
                    !it.id.isNullOrBlank() &&
                        it.season != null &&
                        it.episode != null &&
                        !isFutureRelease(it.released, clock)
                }
                .sortedWith(compareBy<Video>({ it.season }, { it.episode }))
            val allReleasedIds = released.mapNotNull { it.episodeId }
            // With nothing released, only watched and lastWatchedAt change; the cursor and both
            // lists stay as they were.
            if (allReleasedIds.isEmpty()) {
                return item.copy(watched = true, lastWatchedAt = System.currentTimeMillis() / 1000)
            }
            val last = released.last()
            // The union followed by distinct keeps the existing order and drops repeats; existing
            // [a, b] plus released [b, c] gives [a, b, c].
            return item.copy(
                timeOffset = 0L,
                watched = true,
                lastWatchedAt = System.currentTimeMillis() / 1000,
                currentVideoId = last.id,
                currentEpisodeTitle = last.title,
                watchedEpisodeIds = (item.watchedEpisodeIds + allReleasedIds).distinct(),
                currentEpisodeId = last.episodeId
            )
        } else {
            val released = allVideos
                .filter {
                    !it.id.isNullOrBlank() &&
                        it.season != null &&
                        it.episode != null &&
                        !isFutureRelease(it.released, clock)
                }
                .sortedWith(compareBy<Video>({ it.season }, { it.episode }))
            // The filter already removed blank ids, so this list is empty exactly when released is
            // empty.
            val allRealIds = released.mapNotNull { it.id }
            if (allRealIds.isEmpty()) {
                return item.copy(watched = true, lastWatchedAt = System.currentTimeMillis() / 1000)
            }
            val last = released.last()
            return item.copy(
                timeOffset = 0L,
                watched = true,
                lastWatchedAt = System.currentTimeMillis() / 1000,
                currentVideoId = last.id,
                currentEpisodeTitle = last.title,
                watchedIds = (item.watchedIds + allRealIds).distinct()
            )
        }
    }
}
