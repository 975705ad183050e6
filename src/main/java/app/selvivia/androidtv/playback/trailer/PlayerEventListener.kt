/*
 * Turns YouTube player callbacks into updates on the shared EmbedSession and calls into
 * TrailerEmbedEngine. onReady stores the player and tries to start playback. State changes keep
 * isPlaying current. The first PLAYING reports "playing" and calls engine.onPlaying, and ENDED
 * closes the session. Position ticks carry the trim that closes long videos early, and player
 * errors either hand the video to the YouTube app or fail the session.
 */
package app.selvivia.androidtv.playback.trailer

import app.selvivia.androidtv.domain.model.TrailerPlayer
import app.selvivia.androidtv.utils.AppLog

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener

internal class PlayerEventListener(
    private val session: EmbedSession,
    private val captionsOff: () -> Unit,
    private val engine: TrailerEmbedEngine,
) : AbstractYouTubePlayerListener() {
    override fun onReady(youTubePlayer: YouTubePlayer) {
        AppLog.w(TrailerEmbedEngine.LOG_TAG, "ready +${session.elapsedMs()}ms attempt=${session.attempt}", null)
        // The player is stored on the session, where startIfReady and the engine's seekBy read it.
        // The fetch job also calls startIfReady after it sets the video, so playback start is
        // attempted from both the ready path and the fetch path.
        session.player = youTubePlayer
        // Keeps captions off.
        captionsOff()
        session.startIfReady()
    }

    override fun onStateChange(
        youTubePlayer: YouTubePlayer,
        state: PlayerState,
    ) {
        // Only PLAYING sets this; every other state, buffering and paused included, clears it.
        session.isPlaying = state == PlayerState.PLAYING
        val attempt = session.attempt
        when (state) {
            PlayerState.PLAYING -> {
                // sawPlaying makes this block run once per session. It is also the flag the
                // engine's watchdog and close() check, so after this point the watchdog no longer
                // fails and close() no longer reports "abandoned".
                if (!session.sawPlaying) {
                    session.sawPlaying = true
                    AppLog.w(
                        TrailerEmbedEngine.LOG_TAG,
                        "time to PLAYING: ${session.elapsedMs()}ms ${session.video?.id} " +
                            "source=${session.video?.source} attempt=$attempt",
                        null,
                    )
                    captionsOff()
                    engine.report(session, "playing", null, null, supplemental = false)
                    engine.onPlaying()
                }
            }

            PlayerState.ENDED -> {
                // close returns at once if the session already finished through fail or handOff.
                engine.close(session)
            }

            PlayerState.UNSTARTED -> {
                // Another video started after playback; stop trimming it.
                if (session.sawPlaying) {
                    AppLog.w(TrailerEmbedEngine.LOG_TAG, "video changed → trim off attempt=$attempt", null)
                    // This only happens after playback was seen; an UNSTARTED before the first
                    // PLAYING leaves trimArmed unchanged.
                    session.trimArmed = false
                }
            }

            else -> {}
        }
    }

    override fun onVideoDuration(
        youTubePlayer: YouTubePlayer,
        duration: Float,
    ) {
        session.durationS = duration
    }

    override fun onCurrentSecond(
        youTubePlayer: YouTubePlayer,
        second: Float,
    ) {
        session.positionS = second
        val video = session.video ?: return
        if (!session.trimArmed) return
        // durationS stays 0 until onVideoDuration fires, so ticks before then return here.
        val duration = session.durationS * 1000f
        // The trim applies only to videos longer than 18.6 s. For example, 120 s gives 120000 ms
        // and continues, while 18.6 s gives 18600 ms and returns.
        if (duration <= 0f || duration <= 18600f) return
        // Kinocheck videos are closed 15.75 s before their end.
        val trimEnd = session.durationS - if (video.source == "kinocheck") 15.75f else 0f
        if (second >= trimEnd) engine.close(session)
    }

    /**
     * Captions are switched off again each time the player's API changes.
     */
    override fun onApiChange(youTubePlayer: YouTubePlayer) = captionsOff()

    override fun onError(
        youTubePlayer: YouTubePlayer,
        error: PlayerError,
    ) {
        val current = session.video
        // mode can only be SELVIVIA_THEN_YOUTUBE_APP when a YouTube app was detected. A finished
        // session is never handed off again.
        if (engine.mode == TrailerPlayer.SELVIVIA_THEN_YOUTUBE_APP && current != null && !session.finished) {
            engine.handOff(session, current, why = "YouTube: $error", supplemental = false)
            return
        }
        // The video is offered for hand-off only when a YouTube app exists, and that is what makes
        // the failure's canOpenInYouTube true. fail does nothing if the session already finished.
        engine.fail(session, "player_error", "YouTube: $error", handOffVideo = current.takeIf { engine.youTubeAvailable })
    }
}
