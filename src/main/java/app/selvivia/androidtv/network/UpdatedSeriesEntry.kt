/*
 * Serializable series entry: imdbId and cachedAt are required, and a missing tmdbId decodes to
 * null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class UpdatedSeriesEntry(
    val imdbId: String,
    val tmdbId: Int? = null,
    val cachedAt: Long
)
