/*
 * Holds a decoded list-creation reply; only success is required, and other fields missing from the
 * JSON decode as null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class CreateMdblistListResponse(
    val success: Boolean,
    val watchlistId: String? = null,
    val name: String? = null,
    val slug: String? = null,
    val error: String? = null,
    val limit: Int? = null,
)
