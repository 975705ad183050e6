/*
 * Wraps one media3 track group as functions from a track index to whether that track is selected
 * or to its Format.
 */
package app.selvivia.androidtv.ui.screens

import androidx.media3.common.Format
import androidx.media3.common.Tracks

class TrackGroupLookup(
    private val group: Tracks.Group,
) : (Int) -> Boolean {
    override fun invoke(
        trackIndex: Int,
    ): Boolean = group.isTrackSelected(trackIndex)
}

class TrackFormatLookup(
    private val group: Tracks.Group,
) : (Int) -> Format {
    override fun invoke(
        trackIndex: Int,
    ): Format = group.getTrackFormat(trackIndex)
}
