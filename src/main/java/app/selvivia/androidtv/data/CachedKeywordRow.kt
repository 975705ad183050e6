/*
 * Serializable snapshot of a keyword row: preview items, page reached, a more-pages flag and the
 * cache timestamp.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.stremio.MetaPreview
import kotlinx.serialization.Serializable

@Serializable
data class CachedKeywordRow(
    val cachedAt: Long,
    val items: List<MetaPreview>,
    val page: Int,
    val hasMore: Boolean,
)
