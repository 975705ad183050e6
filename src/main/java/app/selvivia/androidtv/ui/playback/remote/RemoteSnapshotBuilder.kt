/*
 * Turns the on-screen playback into a RemotePlayback value for the LAN remote. One entry point
 * starts from the Application and finds the current PlaybackFacade through the container's remote
 * server. The other reads the facade's launch state, its Media3 player and the subtitle view
 * model, and copies them field by field.
 */
package app.selvivia.androidtv.ui.playback.remote

import android.app.Application
import androidx.media3.common.Player
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.playback.remote.RemotePlayback
import app.selvivia.androidtv.playback.remote.RemoteSubtitle
import app.selvivia.androidtv.ui.player.audioTrackInfos

/** Builds the `state` snapshot the LAN remote sends: what the player on screen is playing. */
object RemoteSnapshotBuilder {
    /**
     * Null when the remote server holds no facade. The cast throws a ClassCastException if the
     * application is not a SelviViaApplication.
     */
    fun build(application: Application): RemotePlayback? =
        (application as SelviViaApplication).container.remoteServer.playback.value?.let(::build)

    /** Null when no launch is loaded; called on the main thread, where the player lives. */
    fun build(facade: PlaybackFacade): RemotePlayback? {
        // Read without a null check, so this overload always returns a snapshot once a facade
        // exists.
        val launch = facade.session.launchState
        val player = facade.session.player.value
        val subtitles = facade.trackController.subtitleViewModel.state.value
        // titleId prefers parentId, so an episode reports its show, and it falls back to
        // contentId. isLive is true only for type "tv". Position and duration are clamped to at
        // least 0, so Media3's negative unknown duration becomes 0. With no player, the position
        // and duration are 0, the flags are false, and the audio list is empty.
        return RemotePlayback(
            contentType = launch.contentType,
            titleId = launch.parentId ?: launch.contentId,
            videoId = launch.contentId,
            title = launch.title,
            episodeLabel = launch.subtitle,
            poster = launch.poster,
            background = launch.background,
            logo = launch.logo,
            isLive = launch.contentType == "tv",
            isTrailer = launch.isTrailer,
            positionMs = player?.currentPosition?.coerceAtLeast(0L) ?: 0L,
            durationMs = player?.duration?.coerceAtLeast(0L) ?: 0L,
            isPlaying = player?.isPlaying == true,
            isBuffering = player?.playbackState == Player.STATE_BUFFERING,
            audioTracks = player?.currentTracks?.audioTrackInfos().orEmpty(),
            subtitles = subtitles.availableTracks.map {
                // The arguments are positional, so their order must match RemoteSubtitle's
                // constructor.
                RemoteSubtitle(it.id, it.url, it.lang, it.isForced, it.isHearingImpaired, it.isCommentary, it.name, it.addonName, it.addonSubtitleId)
            },
            selectedSubtitleId = subtitles.selectedTrack?.id,
        )
    }
}
