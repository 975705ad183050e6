package app.selvivia.androidtv.utils

import app.selvivia.androidtv.domain.stremio.MetaPreview

// The person page's filmography rules: the Role chip's departments and the Sort chip's orders.

/** Each department of [credits] with how many credits it holds, the largest first. */
fun departmentCounts(credits: List<MetaPreview>): List<Pair<String, Int>> =
    credits.flatMap { it.departments.orEmpty().distinct() }
        .groupingBy { it }.eachCount()
        .toList()
        .sortedByDescending { it.second }

/**
 * The credits of [department] (null: all of them), ordered by [sortOrder]: "rating" (vote average,
 * else IMDb rating), "released" (newest first) or "popularity"; credits without the value go last.
 */
fun filterAndSortFilmography(sortOrder: String, department: String?, credits: List<MetaPreview>): List<MetaPreview> {
    val shown = if (department == null) credits else credits.filter { department in it.departments.orEmpty() }
    return when (sortOrder) {
        "rating" -> shown.sortedByDescending { it.voteAverage ?: it.imdbRating?.toDoubleOrNull() }
        "released" -> shown.sortedByDescending { it.releaseDate ?: it.releaseInfo }
        else -> shown.sortedByDescending { it.popularity }
    }
}
