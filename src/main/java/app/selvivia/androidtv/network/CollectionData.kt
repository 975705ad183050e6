/*
 * Holds one decoded collection. Only name is required; if a key is missing, that field falls back
 * to null, or to an empty list for metas.
 */
package app.selvivia.androidtv.network

import app.selvivia.androidtv.domain.stremio.MetaPreview
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CollectionData(
    val name: String,
    val overview: String? = null,
    val poster: String? = null,
    val backdrop: String? = null,
    val metas: List<MetaPreview> = emptyList(),
    @SerialName("tmdb_id") val tmdbId: Int? = null,
)
