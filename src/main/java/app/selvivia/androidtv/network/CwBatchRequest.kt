/*
 * Serializable batch request body: an optional language paired with its item list.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class CwBatchRequest(
    val language: String? = null,
    val items: List<CwBatchRequestItem>,
)
