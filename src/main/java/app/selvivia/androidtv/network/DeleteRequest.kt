/*
 * Serializable payload with an imdbId and an optional deletedAt that defaults to null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class DeleteRequest(
    val imdbId: String,
    val deletedAt: Long? = null
)
