/*
 * Serializable enrichment payload in which every field has a default, so missing keys decode as
 * null or empty lists.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

/**
 * Companies and networks arrive both as plain names and as EnrichedEntityRef lists.
 */
@Serializable
data class EnrichedMetaResponse(
    val budget: Long? = null,
    val revenue: Long? = null,
    val productionCompanies: List<String> = emptyList(),
    val networks: List<String> = emptyList(),
    val keywords: List<EnrichedKeyword> = emptyList(),
    val productionCompanyRefs: List<EnrichedEntityRef> = emptyList(),
    val networkRefs: List<EnrichedEntityRef> = emptyList()
)
