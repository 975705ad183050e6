package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

/**
 * Serialized by ManifestResourceSerializer; types and idPrefixes have no defaults, so callers must
 * pass them.
 */
@Serializable(with = ManifestResourceSerializer::class)
data class ManifestResource(
    val name: String,
    /** Tipuri pentru care add-on-ul raspunde la acest endpoint. */
    val types: List<String>?,
    /** Prefixele de id-uri acceptate de acest endpoint. */
    val idPrefixes: List<String>?,
)
