/*
 * Object form of a manifest resource; types and idPrefixes are null when missing.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

@Serializable
data class ManifestResourceObject(
    val name: String,
    val types: List<String>? = null,
    val idPrefixes: List<String>? = null
)
