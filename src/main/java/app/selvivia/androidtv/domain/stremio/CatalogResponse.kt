/*
 * Decoded catalog reply; absent metas yields an empty list, absent error yields null.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

@Serializable
data class CatalogResponse(
    val metas: List<MetaPreview> = emptyList(),
    val error: String? = null,
)
