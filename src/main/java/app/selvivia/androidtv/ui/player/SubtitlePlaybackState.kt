package app.selvivia.androidtv.ui.player

import androidx.media3.extractor.text.CuesWithTiming
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.stremio.Subtitle

/** Subtitle tracks on offer, the chosen one and the cues loaded for an addon track. */
data class SubtitlePlaybackState(
    val availableTracks: List<Subtitle> = emptyList(),
    val selectedTrack: Subtitle? = null,
    val currentCues: List<CuesWithTiming> = emptyList(),
    val offsetMs: Long = 0L,
    val isLoading: Boolean = false,
    val error: String? = null,
    val addon: Addon? = null,
) {
    /** An addon (URL) track is drawn by the app rather than by the player. */
    fun isExternalTrack(): Boolean = selectedTrack?.url != null
}
