/*
 * Serializable keyword and genre lists, each empty when missing from input.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SuggestionResolved(
    val keywords: List<String> = emptyList(),
    val genres: List<String> = emptyList(),
)
