package app.selvivia.androidtv.playback

import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.Video

/** Ventende episodevalg: målvideo og strømgruppe. */
data class PendingEpisodePicker(
    val targetVideo: Video,
    val targetStreamGroup: AddonStreamGroup,
    /** Om avspillingen pågikk. */
    val wasPlaying: Boolean,
)
