/*
 * Wraps the decoded collections; an absent collections key gives an empty list.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class CollectionResponse(
    val collections: List<CollectionData> = emptyList(),
)
