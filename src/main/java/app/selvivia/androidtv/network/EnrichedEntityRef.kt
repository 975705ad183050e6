/*
 * Serializable reference to an entity by id and name, with an optional studio slug.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class EnrichedEntityRef(
    val id: Int,
    val name: String,
    val studioSlug: String? = null,
)
