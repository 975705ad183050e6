/*
 * Bundles a player, next video, binge-watching flag, popup duration and content id into one value
 * whose generated equals and hashCode compare all five fields.
 */
package app.selvivia.androidtv.playback

import androidx.media3.exoplayer.ExoPlayer
import app.selvivia.androidtv.domain.stremio.Video

data class EpisodeFlowControllerEndKey(
    val player: ExoPlayer,
    val nextVideo: Video?,
    val bingeWatching: Boolean,
    val popupDuration: Int,
    val contentId: String?,
) {
    override fun toString(): String =
        "EndKey(player=$player, nextVideo=$nextVideo, bingeWatching=$bingeWatching, " +
            "popupDuration=$popupDuration, contentId=$contentId)"
}
