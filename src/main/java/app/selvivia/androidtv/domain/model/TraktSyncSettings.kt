/*
 * Holds serializable on/off switches for Trakt sync features; only recommendations starts enabled.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when a stored field is missing.
 */
@Serializable
data class TraktSyncSettings(
    val watchlist: Boolean = false,
    val continueWatching: Boolean = false,
    val watchHistory: Boolean = false,
    val personalLists: Boolean = false,
    val recommendations: Boolean = true,
)
