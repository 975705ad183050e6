package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.playback.isEligibleRandomEpisode
import app.selvivia.androidtv.utils.ReleaseBannerKind
import app.selvivia.androidtv.utils.isFutureRelease
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

// Episode and release facts the classic details screen reads from a title's videos.

/** Regular seasons in season/episode order, then specials (season 0 or none). */
fun orderedEpisodes(videos: List<Video>): List<Video> =
    videos.filter { it.episode != null || it.season != null }
        .sortedWith(compareBy<Video>({ it.season == null || it.season == 0 }, { it.season ?: 0 }, { it.episode ?: 0 }))

/** The first regular episode that has already been released, or null. */
fun firstPlayableEpisode(videos: List<Video>): Video? =
    orderedEpisodes(videos).firstOrNull { (it.season ?: 0) != 0 && !isFutureRelease(it.released) }

/** True when an episode exists for the random-episode button to pick from. */
fun hasEligibleRandomEpisode(videos: List<Video>): Boolean =
    videos.any { isEligibleRandomEpisode(it, Clock.systemUTC()) }

/** The season of the library item's current episode ("tt123:2:5" gives 2), or null. */
fun getCurrentSeason(item: LibraryItem): Int? {
    val parts = item.currentVideoId?.split(":") ?: return null
    return if (parts.size >= 3) parts[parts.size - 2].toIntOrNull() else null
}

/** Whole days from today (UTC) until [date]; null when the date is unreadable or already past. */
fun daysUntilRelease(date: String, clock: Clock): Long? {
    val day = runCatching { LocalDate.parse(date.trim().take(10)) }.getOrNull() ?: return null
    val days = ChronoUnit.DAYS.between(LocalDate.now(clock.withZone(ZoneOffset.UTC)), day)
    return days.takeIf { it >= 0 }
}

/** The premiere of a series whose first regular episode airs today or later, or null. */
fun seriesPremiere(videos: List<Video>, clock: Clock = Clock.systemUTC()): SeriesPremiere? {
    val first = orderedEpisodes(videos).firstOrNull { (it.season ?: 0) != 0 } ?: return null
    val date = first.released ?: return null
    val days = daysUntilRelease(date, clock) ?: return null
    return SeriesPremiere(date, if (days == 0L) ReleaseBannerKind.PREMIERES_TODAY else ReleaseBannerKind.COMING)
}
