/*
 * Holds one catalog item's preview metadata, decoded from JSON with kotlinx.serialization into an
 * immutable data class. Every JSON-backed property has a default, so a payload may omit any key.
 * Some values go through custom serializers, and three flags are kept outside serialization
 * entirely.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class MetaPreview(
    val id: String? = null,
    @SerialName("imdb_id") val imdbId: String? = null,
    val type: String? = null,
    val name: String? = null,
    val poster: String? = null,
    val posterShape: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    @Serializable(with = StringOrNumberSerializer::class)
    val releaseInfo: String? = null,
    val genres: List<@Serializable(with = GenreItemSerializer::class) String>? = null,
    @Serializable(with = StringOrNumberSerializer::class)
    val imdbRating: String? = null,
    val ratings: List<Rating>? = null,
    val certification: String? = null,
    val derivedAge: Int? = null,
    val status: String? = null,
    val runtime: String? = null,
    val cast: List<@Serializable(with = GenreItemSerializer::class) String>? = null,
    val awards: String? = null,
    val creditTypes: List<@Serializable(with = GenreItemSerializer::class) String>? = null,
    val popularity: Double? = null,
    val voteAverage: Double? = null,
    val voteCount: Int? = null,
    val releaseDate: String? = null,
    val character: String? = null,
    val job: String? = null,
    val jobs: List<@Serializable(with = GenreItemSerializer::class) String>? = null,
    val departments: List<@Serializable(with = GenreItemSerializer::class) String>? = null,
    val digitalRelease: String? = null,
    val theatricalRelease: String? = null,
    val localized: Boolean = false,
    val episodeTitle: String? = null,
    val isEpisodeContent: Boolean = false,
    @Transient val enriched: Boolean = false,
    @Transient val catalogEnriched: Boolean = false,
    @Transient val addonSourced: Boolean = false,
)
