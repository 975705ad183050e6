/*
 * Holds one catalog entry of a Stremio add-on manifest for kotlinx.serialization decoding.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

/**
 * Decoding needs type and id; missing optional fields become null.
 */
@Serializable
data class ManifestCatalog(
    val type: String,
    val id: String,
    val name: String? = null,
    val extra: List<ManifestCatalogExtra>? = null,
    val genres: List<String>? = null,
)
