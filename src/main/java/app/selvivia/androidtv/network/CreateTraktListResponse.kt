/*
 * Holds a decoded list-creation reply shaped like CreateMdblistListResponse plus an optional isVip
 * flag; only success must be present in the JSON.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class CreateTraktListResponse(
    val success: Boolean,
    val watchlistId: String? = null,
    val name: String? = null,
    val slug: String? = null,
    val error: String? = null,
    val limit: Int? = null,
    val isVip: Boolean? = null,
)
