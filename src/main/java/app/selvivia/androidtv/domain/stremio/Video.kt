package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One episode of a series. Every field is optional.
 *
 * [runtime] and [imdbRating] are decoded through [RuntimeMinutesSerializer]
 * and [StringOrNumberSerializer] respectively.
 */
@Serializable
data class Video(
    val id: String? = null,
    @SerialName("episode_id") val episodeId: Long? = null,
    val title: String? = null,
    val released: String? = null,
    val thumbnail: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    @SerialName("season_relative_episode") val seasonRelativeEpisode: Int? = null,
    val overview: String? = null,
    @Serializable(with = RuntimeMinutesSerializer::class) val runtime: Int? = null,
    @Serializable(with = StringOrNumberSerializer::class) val imdbRating: String? = null,
)
