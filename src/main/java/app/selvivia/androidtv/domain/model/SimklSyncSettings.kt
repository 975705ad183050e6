package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * Per-feature Simkl sync toggles. Each flag defaults to false, so sync is
 * opt-in per feature.
 */
@Serializable
data class SimklSyncSettings(
    val watchlist: Boolean = false,
    val continueWatching: Boolean = false,
    val watchHistory: Boolean = false,
)
