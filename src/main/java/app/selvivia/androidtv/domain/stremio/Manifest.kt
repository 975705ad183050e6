package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

/**
 * An addon's manifest.json: what it is and which resources, types, id prefixes and catalogs it
 * serves. Absent lists decode to empty (resources, catalogs) or null (types, idPrefixes).
 */
@Serializable
data class Manifest(
    val id: String = "",
    val name: String = "",
    val version: String = "",
    val description: String? = null,
    val logo: String? = null,
    val resources: List<ManifestResource> = emptyList(),
    val types: List<String>? = null,
    val idPrefixes: List<String>? = null,
    val catalogs: List<ManifestCatalog> = emptyList(),
)
