/*
 * Serializable suggestion whose fields all have defaults, so JSON missing any key still decodes.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SearchSuggestion(
    val phrase: String = "",
    val type: String? = null,
    val resolved: SuggestionResolved = SuggestionResolved(),
)
