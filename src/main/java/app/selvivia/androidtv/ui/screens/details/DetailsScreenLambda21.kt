/*
 * Starts series autoplay for one episode. It commits season and number to the view model and
 * builds a launch state with the resume position cleared into the shared _state. It then reports
 * the autoplay with the movie's name. Both branches of the id switch run identical steps.
 */
package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.buildAutoplayLaunchState
import app.selvivia.androidtv.ui.player.formatEpisodeSubtitle

internal class DetailsScreenLambda21(
    private val dRight: FocusStateViewModel,
    private val season: String,
    private val number: String,
    private val markAsUnwatched: Video?,
    private val movie: Meta?,
    private val publicId: String,
    private val strings: ArrayList<*>,
    private val start: Map<*, *>,
    private val dLeft: String,
    private val onAutoplay: (String, String) -> Unit,
    private val id: Int,
) : () -> Unit {
    override fun invoke() {
        when (id) {
            1 -> {
                dRight.commitDetailsState(season, number)
                // With no episode video, publicId serves as the video id.
                val videoId = markAsUnwatched?.id ?: publicId
                // Prefers the episode's formatted subtitle and falls back to dLeft, skipping
                // either if blank. When both are blank or absent, the subtitle is null.
                val subtitle = markAsUnwatched?.let { formatEpisodeSubtitle(it) }?.takeIf { it.isNotBlank() } ?: dLeft.takeIf { it.isNotBlank() }
                // resumePositionMs is cleared, so no resume position goes into the launch state.
                _state = buildAutoplayLaunchState(movie, "series", videoId, strings, start, subtitle).copy(resumePositionMs = null)
                onAutoplay("_autoplay_", movie?.name ?: "")
            }
            else -> {
                dRight.commitDetailsState(season, number)
                val videoId = markAsUnwatched?.id ?: publicId
                val subtitle = markAsUnwatched?.let { formatEpisodeSubtitle(it) }?.takeIf { it.isNotBlank() } ?: dLeft.takeIf { it.isNotBlank() }
                _state = buildAutoplayLaunchState(movie, "series", videoId, strings, start, subtitle).copy(resumePositionMs = null)
                onAutoplay("_autoplay_", movie?.name ?: "")
            }
        }
    }
}
