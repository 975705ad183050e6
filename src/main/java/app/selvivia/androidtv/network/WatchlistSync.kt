/*
 * Serializable sync batch that pairs SyncWatchlist upserts with WatchlistDeleteRequest deletions;
 * both lists default to empty.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class WatchlistSync(
    val upsert: List<SyncWatchlist> = emptyList(),
    val delete: List<WatchlistDeleteRequest> = emptyList()
)
