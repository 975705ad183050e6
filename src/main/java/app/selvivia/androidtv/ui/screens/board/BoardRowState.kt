/*
 * Holds an immutable snapshot of one catalog-backed board row. It keeps definition and source
 * fields, the loaded items, the load status and error, paging flags, and the rowKey that BoardRow
 * uses as the row id.
 */
package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.stremio.MetaPreview

data class BoardRowState(
    val definitionId: Int,
    val name: String,
    val mediaType: String,
    val source: String,
    val sourceId: String,
    val sort: String,
    val items: List<MetaPreview>,
    val contentState: ContentState,
    val error: String?,
    val isLoadingMore: kotlin.Boolean,
    val hasMoreItems: kotlin.Boolean,
    val rowKey: String,
    val sourceMeta: CatalogSourceMeta?,
)
