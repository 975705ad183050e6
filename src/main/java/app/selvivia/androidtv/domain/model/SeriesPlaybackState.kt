package app.selvivia.androidtv.domain.model

/**
 * Playback state of a series row: the CTA state plus the episode it targets
 * and its resume / remaining-time details.
 */
data class SeriesPlaybackState(
    val state: SeriesState,
    val episodeId: String?,
    val currentEpisodeId: Long?,
    val episodeLabel: String?,
    val episodeTitle: String?,
    val resumePositionSec: Long?,
    val timeRemainingSec: Long?,
    val duration: Long?,
)
