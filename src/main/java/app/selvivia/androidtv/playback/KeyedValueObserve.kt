package app.selvivia.androidtv.playback

import androidx.media3.exoplayer.ExoPlayer

/**
 * Pairs the player with the skip segments stored for the controller's current content key.
 */
internal fun EpisodeFlowController.withSkipSegments(player: ExoPlayer) =
    player to skipSegments.get(contentKey())

/**
 * Pairs [key] with the next-video popup state stored for it.
 */
internal fun EpisodeFlowController.withShowNextVideoPopup(key: String) =
    key to _showNextVideoPopup.get(key)
