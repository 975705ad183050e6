/*
 * Builds an autoplay launch state for the movie and hands it off, then reports the autoplay with
 * the movie's name. Ids 0, 2 and 4 store the state in the shared _state. Ids 1, 3 and 5 store it
 * with the resume position cleared. Any other id passes it to launchAutoplay instead.
 */
package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.buildAutoplayLaunchState
import app.selvivia.androidtv.ui.screens.details.v2.launchAutoplay

internal class DetailsScreenLambda15(
    private val movie: Meta?,
    private val source: String,
    private val publicId: String,
    private val strings: ArrayList<*>,
    private val start: Map<*, *>,
    private val onAutoplay: (String, String) -> Unit,
    private val id: Int,
) : () -> Unit {
    override fun invoke() {
        // publicId is used when movie or its id is null.
        val videoId = movie?.id ?: publicId
        when (id) {
            0, 2, 4 -> _state = buildAutoplayLaunchState(movie, source, videoId, strings, start)
            1, 3, 5 -> _state = buildAutoplayLaunchState(movie, source, videoId, strings, start).copy(resumePositionMs = null)
            else -> launchAutoplay(buildAutoplayLaunchState(movie, source, videoId, strings, start))
        }
        // Runs for every id; a null movie gives an empty name.
        onAutoplay("_autoplay_", movie?.name ?: "")
    }
}
