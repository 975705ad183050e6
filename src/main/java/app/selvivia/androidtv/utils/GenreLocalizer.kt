package app.selvivia.androidtv.utils

import app.selvivia.androidtv.R

// Maps lowercase English genre names to their localized string resources.
private val genreResMap: Map<String, Int> = mapOf(
    "action" to R.string.genre_action,
    "adventure" to R.string.genre_adventure,
    "animation" to R.string.genre_animation,
    "anime" to R.string.genre_anime,
    "comedy" to R.string.genre_comedy,
    "crime" to R.string.genre_crime,
    "documentary" to R.string.genre_documentary,
    "drama" to R.string.genre_drama,
    "family" to R.string.genre_family,
    "fantasy" to R.string.genre_fantasy,
    "history" to R.string.genre_history,
    "horror" to R.string.genre_horror,
    "music" to R.string.genre_music,
    "mystery" to R.string.genre_mystery,
    "reality" to R.string.genre_reality,
    "romance" to R.string.genre_romance,
    "science fiction" to R.string.genre_science_fiction,
    "thriller" to R.string.genre_thriller,
    "war" to R.string.genre_war,
    "western" to R.string.genre_western,
)

/**
 * Keys are matched case-sensitively and include spaces, so a row title must match one exactly,
 * such as "Top Rated", to get a resource.
 */
val hubRowResMap: Map<String, Int> = mapOf(
    "Originals" to R.string.hub_row_originals,
    "Popular" to R.string.hub_row_popular,
    "Most Rated" to R.string.hub_row_most_rated,
    "Top Rated" to R.string.hub_row_top_rated,
    "Latest Releases" to R.string.hub_row_latest_releases,
)

/**
 * Only the pre-1950 bucket has a resource entry. Any other decade label is not in this map, so a
 * lookup for it gets no localized resource.
 */
val decadeResMap: Map<String, Int> = mapOf(
    "pre-1950" to R.string.decade_pre_1950,
)

// Maps navigation screen names to their localized string resources.
private val screenNameResMap: Map<String, Int> = mapOf(
    "Search" to R.string.nav_search,
    "Home" to R.string.nav_home,
    "Genres" to R.string.nav_genres,
    "Decades" to R.string.nav_decades,
    "Discover" to R.string.nav_discover,
    "My Stuff" to R.string.nav_my_lists,
)

/** Resolves an English genre name (case-insensitive) to its localized string resource,
 * or null if no translation exists. */
fun genreLabelRes(apiName: String): Int? = genreResMap[apiName.lowercase()]

/** Resolves a navigation screen name to its localized string resource, or null if no
 * translation exists. */
fun screenNameLabelRes(name: String): Int? = screenNameResMap[name]
