package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * Upcoming release date, optionally tied to an episode.
 */
@Serializable
data class UpcomingAirDate(
    val id: String,
    val date: String,
    val episodeId: Long? = null,
)
