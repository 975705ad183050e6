package app.selvivia.androidtv.ui.util

import app.selvivia.androidtv.domain.stremio.Video

/** The aired episodes outside season 0 (the specials). */
fun List<Video>.airedNonSpecialEpisodes(): List<Video> =
    filter { (it.season ?: 0) != 0 && AiredEpisodeFilter(it) }

/** How many episodes of [season] have aired. */
fun airedEpisodeCount(season: Int, allEpisodes: List<Video>): Int =
    allEpisodes.count { it.season == season && AiredEpisodeFilter(it) }
