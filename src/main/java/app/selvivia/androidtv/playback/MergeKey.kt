package app.selvivia.androidtv.playback

/** Nøkkel som samler inputene til sammenslåing av innebygde og eksterne undertekstspor. */
data class MergeKey(
    val embeddedTracks: ArrayList<EmbeddedSubtitleTrack>,
    val externalTracks: List<ExternalSubtitleTrack>,
    val hasDiscoveredTracks: Boolean,
    val externalSubtitlesLoaded: Boolean,
    val currentStreamIndex: Int,
    val selectedAudioLanguage: String?,
    val prefs: SubtitlePrefs,
)
