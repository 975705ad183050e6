/*
 * Holds the decoded instant-search reply; missing JSON keys decode to their defaults.
 */
package app.selvivia.androidtv.network

import app.selvivia.androidtv.domain.stremio.MetaPreview
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing exact_person_match leaves exactPersonMatch null.
 */
@Serializable
data class InstantSearchResponse(
    val available: Boolean = false,
    @SerialName("exact_person_match") val exactPersonMatch: MetaPreview? = null,
    val results: List<MetaPreview> = emptyList(),
    val suggestions: List<SearchSuggestion> = emptyList()
)
