/*
 * Looks up the skip segments stored for epId on the controller and packs them with the episode id,
 * serial and player into a PopupKey.
 */
package app.selvivia.androidtv.playback

import androidx.media3.exoplayer.ExoPlayer

/** Bygger en [EpisodeFlowController.PopupKey] med skip-segmentene for episoden. */
internal class EpisodeFlowPopupKeyFactory(private val controller: EpisodeFlowController) {

    fun invoke(exoPlayer: ExoPlayer, epId: String, serial: Int, gate: Pair<*, *>): EpisodeFlowController.PopupKey {
        val segments = controller.skipSegments.get(epId)
        return EpisodeFlowController.PopupKey(epId, segments, serial, exoPlayer)
    }
}
