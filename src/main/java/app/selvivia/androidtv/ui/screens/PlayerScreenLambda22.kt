/*
 * Handles a skip segment in one of two ways chosen by classId. Mode 0 seeks to the segment's end,
 * and the other mode records the segment's start as dismissed under the current content key. Both
 * then clear the active segment for that key.
 */
package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.domain.model.SkipSegment
import app.selvivia.androidtv.playback.PlaybackFacade

internal class PlayerScreenLambda22 (
    val facade: PlaybackFacade,
    val segment: SkipSegment,
    val classId: Int
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                val flow = facade.episodeFlow
                val player = flow.session.player.value
                // Without a player the seek is skipped, but the segment is still cleared.
                if (player != null) {
                    player.seekTo(segment.endMs)
                }
                flow._activeSkipSegment.set(flow.contentKey(), null)
            }
            else -> {
                val flow = facade.episodeFlow
                val key = flow.contentKey()
                flow.skipSegmentDismissed.set(key, segment.startMs)
                flow._activeSkipSegment.set(key, null)
            }
        }
    }
}
