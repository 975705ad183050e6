package app.selvivia.androidtv.domain.model

import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.utils.isFutureRelease
import java.time.Clock

// Sort keys used by findNextAvailableEpisode: season first, then episode.
private val seasonSelector: (Video) -> Int = { it.season ?: 0 }

/**
 * Secondary key; it only orders videos within the same season.
 */
private val episodeSelector: (Video) -> Int = { it.episode ?: 0 }

/**
 * The released episode after [currentVideoId] in season/episode order; specials (season 0) and
 * videos without a season or episode number are skipped. With no current id, the first released
 * episode. Null when the current id is unknown or nothing released follows it.
 */
fun findNextAvailableEpisode(videos: List<Video>, currentVideoId: String?, clock: Clock = Clock.systemUTC()): Video? {
    val ordered = videos
        .filter { !it.id.isNullOrBlank() && (it.season ?: 0) > 0 && it.episode != null }
        .sortedWith(compareBy(seasonSelector, episodeSelector))
    val start = if (currentVideoId == null) 0 else {
        val index = ordered.indexOfFirst { it.id == currentVideoId }
        if (index < 0) return null
        index + 1
    }
    return ordered.drop(start).firstOrNull { !isFutureRelease(it.released, clock) }
}

/**
 * The call-to-action state of a series in the library. timeOffset (seconds) > 1 is a resume point
 * in the current episode (IN_PROGRESS); 1 marks a cursor moved on to the next episode (NEXT_UP);
 * 0 with a current episode is a finished run (IDLE). Without a current episode NOT_STARTED.
 * Null for items that are not series.
 */
fun seriesPlaybackState(item: LibraryItem): SeriesPlaybackState? {
    if (item.type != "series") return null
    val episodeId = item.currentVideoId
    val numericId = item.currentEpisodeId
    if (episodeId == null && numericId == null) {
        return SeriesPlaybackState(SeriesState.NOT_STARTED, null, null, null, null, null, null, null)
    }
    val state = when {
        item.timeOffset > 1L -> SeriesState.IN_PROGRESS
        item.timeOffset == 1L -> SeriesState.NEXT_UP
        else -> SeriesState.IDLE
    }
    // "tt0944947:1:2" gives "S1E2"; ids of another shape give no label.
    val parts = episodeId?.split(":")
    val label = if (parts != null && parts.size >= 3 && parts[parts.size - 2].toIntOrNull() != null && parts.last().toIntOrNull() != null) {
        "S${parts[parts.size - 2]}E${parts.last()}"
    } else null
    val resume = if (state == SeriesState.IN_PROGRESS) item.timeOffset else null
    val remaining = if (resume != null && item.duration > resume) item.duration - resume else null
    return SeriesPlaybackState(
        state = state,
        episodeId = episodeId,
        currentEpisodeId = numericId,
        episodeLabel = label,
        episodeTitle = item.currentEpisodeTitle,
        resumePositionSec = resume,
        timeRemainingSec = remaining,
        duration = item.duration.takeIf { it > 0 },
    )
}
