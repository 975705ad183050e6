/*
 * Stores one catalog's visibility and order, set separately for board and discover and keyed by
 * manifest, type and catalog id; an absent order becomes Int.MAX_VALUE.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class CatalogPreference(
    val manifestId: String,
    val type: String,
    val catalogId: String,
    val boardVisible: Boolean = true,
    val boardOrder: Int = Int.MAX_VALUE,
    val discoverVisible: Boolean = true,
    val discoverOrder: Int = Int.MAX_VALUE
)
