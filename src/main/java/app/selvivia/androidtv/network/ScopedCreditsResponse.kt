package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so an empty object decodes to null title and empty lists.
 */
@Serializable
data class ScopedCreditsResponse(
    val title: String? = null,
    val cast: List<String> = emptyList(),
    val crew: List<String> = emptyList()
)
