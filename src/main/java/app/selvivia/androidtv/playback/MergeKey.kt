package app.selvivia.androidtv.playback

import app.selvivia.androidtv.domain.stremio.Subtitle

/** Nøkkel som samler inputene til sammenslåing av innebygde og eksterne undertekstspor. */
data class MergeKey(
    val embeddedTracks: List<Subtitle>,
    val externalTracks: List<Subtitle>,
    val hasDiscoveredTracks: Boolean,
    val externalSubtitlesLoaded: Boolean,
    val currentStreamIndex: Int,
    val selectedAudioLanguage: String?,
    val prefs: SubtitlePrefs,
)
