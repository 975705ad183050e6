/*
 * Serializable results page holding an availability flag, result strings and a has_more flag.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any missing field decodes as false or an empty list.
 */
@Serializable
data class SuggestionResultsResponse(
    val available: Boolean = false,
    val results: List<String> = emptyList(),
    @SerialName("has_more") val hasMore: Boolean = false,
)
