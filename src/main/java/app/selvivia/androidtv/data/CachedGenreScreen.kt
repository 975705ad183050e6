/*
 * Defines a serializable cache record that stores a genre screen response together with the time
 * it was cached.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.network.GenreScreenResponse
import kotlinx.serialization.Serializable

@Serializable
data class CachedGenreScreen(
    val cachedAt: Long,
    val response: GenreScreenResponse,
)
