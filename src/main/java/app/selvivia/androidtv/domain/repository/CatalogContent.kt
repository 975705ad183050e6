package app.selvivia.androidtv.domain.repository

import app.selvivia.androidtv.domain.model.MediaItem

/**
 * Result of fetching catalog content with metadata about filtering.
 */
data class CatalogContent(
    val items: List<MediaItem>,
    val error: String? = null,
    val unfilteredCount: Int = items.size
)
