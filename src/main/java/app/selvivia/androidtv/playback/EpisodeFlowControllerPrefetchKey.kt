/*
 * Holds a player, content id, stream URL, next video id and optional outro start in milliseconds;
 * any differing field makes two keys unequal.
 */
package app.selvivia.androidtv.playback

import androidx.media3.exoplayer.ExoPlayer

data class EpisodeFlowControllerPrefetchKey(
    val player: ExoPlayer,
    val contentId: String?,
    val streamUrl: String?,
    val nextVideoId: String?,
    val outroStartMs: Long?,
) {
    override fun toString(): String =
        "PrefetchKey(player=$player, contentId=$contentId, streamUrl=$streamUrl, " +
            "nextVideoId=$nextVideoId, outroStartMs=$outroStartMs)"
}
