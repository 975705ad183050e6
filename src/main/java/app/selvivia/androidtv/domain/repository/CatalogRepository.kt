package app.selvivia.androidtv.domain.repository

import app.selvivia.androidtv.domain.model.CatalogDefinition
import kotlinx.coroutines.flow.Flow

/**
 * Fetches catalog entries for a [CatalogDefinition].
 */
interface CatalogRepository {
    /**
     * Errors can arrive either as a failed Result or in CatalogContent.error. [extras] are the
     * addon catalog extras (skip, genre, search); [mediaTypeScope] narrows a mixed row.
     */
    suspend fun fetchContent(
        definition: CatalogDefinition,
        extras: Map<String, String> = emptyMap(),
        mediaTypeScope: String? = null,
    ): Result<CatalogContent>

    /** Grid rows: id-list sources come from their own id-list cache entry. */
    suspend fun fetchGridContent(definition: CatalogDefinition, mediaTypeScope: String?): Result<CatalogContent>

    /** The active profile's catalog refresh interval in milliseconds. */
    suspend fun getUserTtlMs(): Long

    /** The active profile's catalog definitions as stored now. */
    suspend fun getCatalogDefinitions(): List<app.selvivia.androidtv.domain.model.CatalogDefinition>

    /** Clears every catalog cache and refetches the definitions. */
    suspend fun invalidateAndRefresh(trigger: String)

    fun libraryContentFlow(definition: CatalogDefinition): Flow<CatalogContent>

    fun watchlistContentFlow(definition: CatalogDefinition): Flow<CatalogContent>

    /** Per media-type filter, the ids of local rows that would show nothing. */
    fun localRowEmptiness(definitions: List<CatalogDefinition>): Flow<Map<String, Set<Int>>>

    /** Removes a just-hidden title from every cached row. */
    suspend fun removeHiddenId(id: String)
}
