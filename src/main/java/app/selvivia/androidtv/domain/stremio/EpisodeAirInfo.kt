package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The next or last episode to air, as the meta addon reports it. */
@Serializable
data class EpisodeAirInfo(
    @SerialName("air_date") val airDate: String? = null,
    @SerialName("season_number") val season: Int? = null,
    @SerialName("episode_number") val episode: Int? = null,
    val name: String? = null,
)
