/*
 * Serializable layout row: id and position are required; an absent catalogId becomes null, and an
 * absent rowType becomes "catalog".
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncLayoutRow(
    val id: Int,
    val catalogId: Int? = null,
    val rowType: String = "catalog",
    val position: Int,
)
