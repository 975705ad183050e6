package app.selvivia.androidtv.domain.repository

import app.selvivia.androidtv.domain.model.CatalogDefinition

/**
 * Fetches catalog entries for a [CatalogDefinition].
 */
interface CatalogRepository {
    /**
     * Errors can arrive either as a failed Result or in CatalogContent.error.
     */
    suspend fun fetchContent(
        definition: CatalogDefinition,
        providerCredentials: Map<String, String> = emptyMap(),
        apiKey: String? = null
    ): Result<CatalogContent>
}
