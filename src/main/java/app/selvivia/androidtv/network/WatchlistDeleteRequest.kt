/*
 * Serializable watchlist deletion entry: an id plus an optional deletedAt, which is null by
 * default.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class WatchlistDeleteRequest(
    val id: String,
    val deletedAt: Long? = null
)
