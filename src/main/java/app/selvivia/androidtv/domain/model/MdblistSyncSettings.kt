package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/** Per-list MDBList sync preference. */
@Serializable
data class MdblistSyncSettings(
    val watchlist: Boolean = false,
    val continueWatching: Boolean = false,
    val watchHistory: Boolean = false,
    val personalLists: Boolean = false
)
