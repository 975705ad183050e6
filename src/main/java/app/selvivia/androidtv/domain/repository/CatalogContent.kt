package app.selvivia.androidtv.domain.repository

import app.selvivia.androidtv.domain.stremio.MetaPreview

/**
 * Result of fetching catalog content with metadata about filtering.
 */
data class CatalogContent(
    val items: List<MetaPreview> = emptyList(),
    val error: String? = null,
    val unfilteredCount: Int = items.size
)
