/*
 * Serializable watchlist record; sortOrder and permission take their default strings when the
 * decoded input omits them.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncWatchlist(
    val id: String,
    val name: String,
    val createdAt: Long,
    val lastAddedAt: Long,
    val sortOrder: String = "date_added_desc",
    val permission: String = "rw",
)
