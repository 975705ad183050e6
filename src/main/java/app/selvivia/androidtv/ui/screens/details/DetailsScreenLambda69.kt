/*
 * Starts series playback for a chosen episode. Each branch reads meta from the current UI state,
 * builds an autoplay launch state for that episode, then calls the navigation callback with
 * "_autoplay_" and the title. classId decides how the state is handed over: branch 0 writes the
 * player's shared _state directly, branch 1 passes it to launchAutoplay, and any other value
 * passes a copy that restarts from the beginning.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.buildAutoplayLaunchState
import app.selvivia.androidtv.ui.player.formatEpisodeSubtitle
import app.selvivia.androidtv.ui.screens.details.v2.launchAutoplay

class DetailsScreenLambda69(
    val fallbackId: String,
    val list: ArrayList<Video>,
    val map: Map<String, String>,
    val function: (String, String) -> Unit,
    val state: MutableState<DetailsUiState>,
    val classId: Int,
) : (Video) -> Unit {
    override fun invoke(video: Video) {
        when (this.classId) {
            0 -> {
                // Meta is read when the click runs, not when the object is built, so it reflects
                // the latest loaded details.
                val meta = state.value.meta
                // An episode without an id falls back to the captured id.
                val videoId = video.id ?: fallbackId
                val subtitle = formatEpisodeSubtitle(video)
                val launchState = buildAutoplayLaunchState(
                    meta = meta,
                    type = "series",
                    videoId = videoId,
                    episodes = list,
                    behaviorHints = map,
                    subtitle = subtitle.ifBlank { null },
                )
                _state = launchState
                val title = meta?.name ?: ""
                function("_autoplay_", title)
            }

            1 -> {
                val meta = state.value.meta
                val videoId = video.id ?: fallbackId
                val subtitle = formatEpisodeSubtitle(video)
                val launchState = buildAutoplayLaunchState(
                    meta = meta,
                    type = "series",
                    videoId = videoId,
                    episodes = list,
                    behaviorHints = map,
                    subtitle = subtitle.ifBlank { null },
                )
                launchAutoplay(launchState)
                val title = meta?.name ?: ""
                function("_autoplay_", title)
            }

            else -> {
                val meta = state.value.meta
                val videoId = video.id ?: fallbackId
                val subtitle = formatEpisodeSubtitle(video)
                val launchState = buildAutoplayLaunchState(
                    meta = meta,
                    type = "series",
                    videoId = videoId,
                    episodes = list,
                    behaviorHints = map,
                    subtitle = subtitle.ifBlank { null },
                )
                // Same as branch 1, but startFromBeginning is set so no resume position is kept.
                launchAutoplay(launchState.copy(startFromBeginning = true))
                val title = meta?.name ?: ""
                function("_autoplay_", title)
            }
        }
    }
}
