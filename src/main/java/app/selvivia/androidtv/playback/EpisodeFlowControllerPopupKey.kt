/*
 * Holds a player, content id, popup duration and a list of nullable IntroDb segments, with value
 * equality across all four fields.
 */
package app.selvivia.androidtv.playback

import androidx.media3.exoplayer.ExoPlayer

data class EpisodeFlowControllerPopupKey(
    val player: ExoPlayer,
    val contentId: String?,
    val popupDuration: Int,
    val segments: List<IntroDbSegment?>,
) {
    override fun toString(): String =
        "PopupKey(player=$player, contentId=$contentId, popupDuration=$popupDuration, segments=$segments)"
}
