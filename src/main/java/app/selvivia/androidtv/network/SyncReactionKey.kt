/*
 * Names a reaction's target by entity type and id alone, without the reaction value.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncReactionKey(
    val entityType: String,
    val entityId: String,
)
