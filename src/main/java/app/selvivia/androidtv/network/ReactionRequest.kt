/*
 * Serializable request body pairing an entity type and id with an integer reaction.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class ReactionRequest(
    val entityType: String,
    val entityId: String,
    val reaction: Int,
)
