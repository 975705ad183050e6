/*
 * Serializable resource address: resource, type and id, plus extra values that default to empty
 * when absent.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class ResourcePath(
    val resource: String,
    val type: String,
    val id: String,
    val extra: List<ExtraValue> = emptyList()
)
