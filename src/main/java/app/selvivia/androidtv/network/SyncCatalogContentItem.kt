package app.selvivia.androidtv.network

import app.selvivia.androidtv.domain.stremio.StringOrNumberSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Payload da lista de conteúdos do catálogo.
 */
@Serializable
data class SyncCatalogContentItem(
    val imdbId: String,
    val type: String,
    val rank: Int? = null,
    val derivedAge: Int? = null,
    val name: String? = null,
    val poster: String? = null,
    @Serializable(with = StringOrNumberSerializer::class)
    val releaseInfo: String? = null,
    @Serializable(with = StringOrNumberSerializer::class)
    val imdbRating: String? = null,
    val ratings: List<app.selvivia.androidtv.domain.stremio.Rating>? = null,
    val background: String? = null,
    val description: String? = null,
    val runtime: String? = null,
    val releaseDate: String? = null,
    val genres: List<String>? = null,
    val cast: List<String>? = null,
    val logo: String? = null,
    val awards: String? = null,
    val certification: String? = null,
    val digitalRelease: String? = null,
    val theatricalRelease: String? = null,
    val localized: Boolean = false
)
