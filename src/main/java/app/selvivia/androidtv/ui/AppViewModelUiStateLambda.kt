/*
 * A suspend function of four untyped arguments whose idx picks what it builds: 0 yields an
 * AppUiState from profiles, active profile, device state and the manage flag, and any other value
 * yields an EndKey from player, episode, watched flag and imdb id.
 */
package app.selvivia.androidtv.ui

import androidx.media3.exoplayer.ExoPlayer
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.playback.EpisodeFlowController.EndKey

@Suppress("UNCHECKED_CAST")
class AppViewModelUiStateLambda(val idx: Int) : suspend (Any?, Any?, Any?, Any?) -> Any {
    override suspend fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
    ): Any =
        when (idx) {
            // Each argument is cast on invoke, so a mismatched type throws ClassCastException,
            // though the List element type is not checked.
            0 ->
                AppUiState(
                    profiles = p1 as List<Profile>,
                    activeProfile = p2 as Profile?,
                    deviceState = p3 as DeviceState,
                    canManageProfiles = p4 as Boolean,
                )

            else ->
                EndKey(
                    player = p1 as ExoPlayer,
                    episode = p2 as Video,
                    markWatched = p3 as Boolean,
                    episodeCount = 0,
                    imdb = p4 as String,
                )
        }
}
