package app.selvivia.androidtv.ui.util

import app.selvivia.androidtv.domain.stremio.Video

/** The series' season numbers in display order: regular seasons ascending, specials (season 0) last. */
fun computeSeasons(videos: List<Video>): List<Int> {
    val seasons = videos.mapNotNull { it.season }.distinct().sorted()
    return seasons.filter { it > 0 } + seasons.filter { it <= 0 }
}

/** Every episode of [seasons], season by season in that order, each season's episodes by number. */
fun buildAllEpisodes(videos: List<Video>, seasons: List<Int>): List<Video> =
    seasons.flatMap { season ->
        videos.filter { it.season == season }.sortedBy { it.episode ?: Int.MAX_VALUE }
    }
