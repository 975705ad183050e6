/*
 * Has the same fields and defaults as CatalogPreference for sync, but both order fields are read
 * and written through ClampedIntSerializer instead of plain Int encoding.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncCatalogPreference(
    val manifestId: String,
    val type: String,
    val catalogId: String,
    val boardVisible: Boolean = true,
    @Serializable(with = ClampedIntSerializer::class)
    val boardOrder: Int = Int.MAX_VALUE,
    val discoverVisible: Boolean = true,
    @Serializable(with = ClampedIntSerializer::class)
    val discoverOrder: Int = Int.MAX_VALUE
)
