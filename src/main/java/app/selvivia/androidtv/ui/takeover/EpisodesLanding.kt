package app.selvivia.androidtv.ui.takeover

/**
 * Encodes the episode index and an optional season filter.
 */
data class EpisodesLanding(
    val episodeIndex: Int,
    val season: Int?,
)
