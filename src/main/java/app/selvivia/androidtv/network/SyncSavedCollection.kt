/*
 * Serializable sync record of a saved collection; only poster, backdrop and overview may be
 * missing from decoded input, defaulting to null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncSavedCollection(
    val collectionTmdbId: Int,
    val name: String,
    val poster: String? = null,
    val backdrop: String? = null,
    val overview: String? = null,
    val savedAt: Long,
)
