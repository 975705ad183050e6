package app.selvivia.androidtv.playback

import androidx.media3.exoplayer.ExoPlayer

/** Combines a player, an int and a string into a Triple. */
object ProgressTrackerPlayerTriple {
    /**
     * Plain packing with no checks; a null player passes through unchanged.
     */
    fun combine(player: ExoPlayer?, autoResumeSec: Int, resumePromptDecision: String?): Triple<ExoPlayer?, Int, String?> =
        Triple(player, autoResumeSec, resumePromptDecision)
}
