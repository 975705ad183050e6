package app.selvivia.androidtv.playback

import androidx.media3.exoplayer.ExoPlayer
import app.selvivia.androidtv.domain.stremio.Video

/** Bygger en [EpisodeFlowControllerEndKey] av spiller, video, gate-paret og id. */
internal class EpisodeFlowRunEndKey {

    /**
     * The gate pair is split into its Boolean and its Int, in that order, as separate key fields.
     */
    fun invoke(exoPlayer: ExoPlayer, video: Video?, gate: Pair<Boolean, Int>, epId: String?): EpisodeFlowControllerEndKey =
        EpisodeFlowControllerEndKey(exoPlayer, video, gate.first, gate.second, epId)

}
