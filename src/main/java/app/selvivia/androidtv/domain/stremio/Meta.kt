/*
 * Holds one catalog entry's metadata as a kotlinx.serialization data class decoded from
 * Stremio-style JSON. Every property is nullable or has a default, so a response that omits any
 * key still decodes. The JSON keys imdb_id, credits_cast and credits_crew map onto camelCase
 * properties, and releaseInfo and imdbRating go through StringOrNumberSerializer but are always
 * stored as String.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only videos and trailers default to empty lists, so callers can iterate them without null
 * checks. The other lists stay nullable, which keeps an absent key distinct from an empty array.
 */
@Serializable
data class Meta(
    val id: String? = null,
    @SerialName("imdb_id") val imdbId: String? = null,
    val type: String? = null,
    val name: String? = null,
    val poster: String? = null,
    val posterShape: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val description: String? = null,
    // Can be a string or a number
    @Serializable(with = StringOrNumberSerializer::class)
    val releaseInfo: String? = null,
    val releaseDate: String? = null,
    val genres: List<String>? = null,
    @Serializable(with = StringOrNumberSerializer::class)
    val imdbRating: String? = null,
    val ratings: List<Rating>? = null,
    val certification: String? = null,
    val contentAdvisory: ContentAdvisory? = null,
    val derivedAge: Int? = null,
    val runtime: String? = null,
    val cast: List<String>? = null,
    val awards: String? = null,
    @SerialName("credits_cast") val creditsCast: List<CastMember>? = null,
    @SerialName("credits_crew") val creditsCrew: List<CrewMember>? = null,
    val videos: List<Video> = emptyList(),
    val trailers: List<Trailer> = emptyList(),
    val behaviorHints: MetaBehaviorHints? = null,
    val collectionTmdbId: Int? = null,
    val status: String? = null,
    val originalLanguage: String? = null,
    val originCountry: List<String>? = null,
    val theatricalRelease: String? = null,
    val digitalRelease: String? = null,
    val nextEpisodeToAir: EpisodeAirInfo? = null,
    val lastEpisodeToAir: EpisodeAirInfo? = null,
    val episodeProvider: String? = null,
    val episodeProviderOverride: String? = null,
    val availableEpisodeProviders: List<String>? = null,
)
