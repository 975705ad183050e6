/*
 * Serializable batch reply; a missing items field decodes as an empty list.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class CwBatchResponse(
    val items: List<CwBatchResponseItem> = emptyList(),
)
