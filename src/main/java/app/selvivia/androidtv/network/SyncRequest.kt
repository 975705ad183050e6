/*
 * Bundles four optional sync sections into one serializable request; each defaults to null, so any
 * can be omitted.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncRequest(
    val profile: SyncProfile? = null,
    val library: LibrarySync? = null,
    val watchlists: WatchlistSync? = null,
    val savedCollections: SavedCollectionSync? = null,
)
