/*
 * Serializable layout; a missing layoutType decodes as "system" and missing rows as empty.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncLayout(
    val id: Int,
    val layoutType: String = "system",
    val rows: List<SyncLayoutRow> = emptyList(),
)
