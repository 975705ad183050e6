package app.selvivia.androidtv.ui.player

import androidx.media3.common.C
import androidx.media3.common.text.Cue
import androidx.media3.extractor.text.CuesWithTiming

/** Finds the addon subtitle cues on screen at a playback position; [cues] are sorted by start. */
class CueTracker(private val cues: List<CuesWithTiming>) {
    /** Cues showing at [positionMs]; a positive [offsetMs] shows subtitles later. */
    fun getActiveCues(positionMs: Long, offsetMs: Long): List<Cue> {
        val us = (positionMs - offsetMs) * 1000
        return cues.filter { c ->
            val end = if (c.durationUs == C.TIME_UNSET) Long.MAX_VALUE else c.endTimeUs
            c.startTimeUs <= us && us < end
        }.flatMap { it.cues }
    }
}
