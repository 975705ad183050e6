package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * Represents a user-created watchlist.
 * Used to organize media items into custom collections.
 */
@Serializable
data class Watchlist(
    val id: String,
    val name: String,
    val createdAt: Long,
    val lastAddedAt: Long,
    val sortOrder: String = "date_added_desc",
    val permission: String = "rw"
)
