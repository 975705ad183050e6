/*
 * Serializable record of one integer reaction to an entity, named by its type and id.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class SyncReaction(
    val entityType: String,
    val entityId: String,
    val reaction: Int,
    val resolved: JsonElement? = null,
    val updatedAt: Long? = null,
)
