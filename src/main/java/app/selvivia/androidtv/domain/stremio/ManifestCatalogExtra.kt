package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

/**
 * Componentul `extra` al unui catalog dintr-un add-on Stremio. Singurul camp
 * obligatoriu e numele filtrului; restul sunt optionale.
 */
@Serializable
data class ManifestCatalogExtra(
    val name: String,
    val isRequired: Boolean? = null,
    val options: List<String>? = null,
    val optionsLimit: Int? = null,
)
