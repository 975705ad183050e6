/*
 * Stores a collection the user saved, keyed by its TMDB id, with optional artwork, overview and
 * save time.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class SavedCollection(
    val collectionTmdbId: Int,
    val name: String,
    val poster: String? = null,
    val backdrop: String? = null,
    val overview: String? = null,
    val savedAt: Long
)
