/*
 * Serializable hub record, with the known system keys and view types and a built-in hub list
 * derived from them.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class Hub(
    val id: Int,
    val systemKey: String? = null,
    val name: String = "",
    val detailViewType: String = "",
    val isShared: Boolean = false,
    val attributedTo: String? = null
)

val KNOWN_HUB_SYSTEM_KEYS = setOf("genres", "decades", "studios", "watch_providers", "movie_collections")

val HUB_DETAIL_VIEW_TYPES = setOf("grid", "chips", "poster_rows")

/**
 * Any key other than the three grid keys, including unknown ones, falls back to poster_rows.
 */
fun defaultDetailViewType(systemKey: String): String = when (systemKey) {
    "genres", "decades", "movie_collections" -> "grid"
    else -> "poster_rows"
}

/**
 * Ids run -1 to -4 by position, so studios at index 2 gets id -3 and poster_rows.
 */
val DEFAULT_HUBS = listOf("genres", "decades", "studios", "watch_providers").mapIndexed { i, key ->
    Hub(
        id = -(i + 1),
        systemKey = key,
        name = key,
        detailViewType = defaultDetailViewType(key),
    )
}

/**
 * Uses systemKey when set, else the id as text, so id 7 without a key gives "7".
 */
fun Hub.getRefKey(): String = systemKey ?: id.toString()
