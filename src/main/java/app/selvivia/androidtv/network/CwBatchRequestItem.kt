/*
 * One serializable batch entry; a missing videoIds decodes as an empty list.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class CwBatchRequestItem(
    val id: String,
    val type: String,
    val videoIds: List<String> = emptyList(),
)
