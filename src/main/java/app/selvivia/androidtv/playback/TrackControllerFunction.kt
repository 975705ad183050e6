package app.selvivia.androidtv.playback

import android.util.Log

import androidx.media3.common.C

import app.selvivia.androidtv.domain.stremio.Subtitle

private const val TAG = "SubtitleDebug"

/**
 * Applies a chosen Subtitle to the session's player: an id of the form embedded:group:track
 * selects that embedded text track, and any other id, including a null id, turns text tracks off.
 */
internal class TrackControllerFunction(private val session: PlaybackSession) : Function1<Subtitle, Unit> {
    override fun invoke(subtitle: Subtitle) {
        // Extract group and track index from embedded format "embedded:groupIndex:trackIndex"
        val embeddedInfo = subtitle.id?.let { id ->
            if (id.startsWith("embedded:")) {
                // Example: "embedded:2:0" splits into ["2","0"] and becomes Pair(2, 0), while
                // "embedded:2" or "embedded:a:0" yields null and so falls into the disabling
                // branch.
                val parts = id.removePrefix("embedded:").split(":")
                if (parts.size == 2) {
                    val groupIndex = parts[0].toIntOrNull()
                    val trackIndex = parts[1].toIntOrNull()
                    if (groupIndex != null && trackIndex != null) {
                        Pair<Int, Int>(groupIndex, trackIndex)
                    } else null
                } else null
            } else null
        }

        // With no player present, nothing is changed and the parsed id is dropped.
        val player = session.player.value ?: return
        if (embeddedInfo != null) {
            val (groupIndex, trackIndex) = embeddedInfo
            val tracks = session.currentTracks

            // The group index is read against the current track groups and must name a text group.
            if (groupIndex < tracks.groups.size && tracks.groups[groupIndex].mediaTrackGroup.type == C.TRACK_TYPE_TEXT) {
                val group = tracks.groups[groupIndex]
                val mediaTrackGroup = group.mediaTrackGroup

                for (i in 0 until mediaTrackGroup.length) {
                    mediaTrackGroup.getFormat(i)
                }

                val trackSelectionParams = player.trackSelectionParameters
                // Text is re-enabled first, then earlier text overrides are cleared so that only
                // this single track override remains.
                val newBuilder = trackSelectionParams.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                    .setOverrideForType(
                        androidx.media3.common.TrackSelectionOverride(mediaTrackGroup, listOf(trackIndex))
                    )

                // Assigning the rebuilt parameters is what makes the player switch tracks.
                player.trackSelectionParameters = newBuilder.build()

                val verifyParams = player.trackSelectionParameters
                verifyParams.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)
                verifyParams.overrides.size
            } else {
                Log.e(TAG, "  ERROR: groupIndex $groupIndex out of bounds or not TEXT type")
                if (groupIndex < tracks.groups.size) {
                    Log.e(TAG, "  Actual type: ${tracks.groups[groupIndex].mediaTrackGroup.type} (TEXT=${C.TRACK_TYPE_TEXT})")
                }
            }
        } else {
            // Clearing the text overrides and disabling the text type turns subtitles off
            // entirely.
            val trackSelectionParams = player.trackSelectionParameters
            val newBuilder = trackSelectionParams.buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)

            player.trackSelectionParameters = newBuilder.build()
        }
    }
}
