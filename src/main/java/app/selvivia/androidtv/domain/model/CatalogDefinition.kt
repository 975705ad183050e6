/*
 * Serializable record of one catalog's source, sort, and whether and in what order it appears on
 * home and discover.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * Because sourceMeta defaults to null, decoding still succeeds when that field is absent.
 */
@Serializable
data class CatalogDefinition(
    val id: Int,
    val source: String,
    val sourceId: String,
    val mediaType: String,
    val name: String,
    val sort: String,
    val showHome: Boolean,
    val showDiscover: Boolean,
    val homeOrder: Int,
    val discoverOrder: Int,
    val sourceMeta: CatalogSourceMeta? = null,
)
