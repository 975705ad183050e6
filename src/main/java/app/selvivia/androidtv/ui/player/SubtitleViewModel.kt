package app.selvivia.androidtv.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.domain.model.Languages
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.network.NetworkClients
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SubtitleViewModel : ViewModel() {

    internal val _state = MutableStateFlow(SubtitlePlaybackState())
    val state: StateFlow<SubtitlePlaybackState> = _state.asStateFlow()

    private val subtitleManager = SubtitleManager(NetworkClients.okHttpClient)

    /**
     * Callback to switch the embedded subtitle track.
     * Receives the chosen embedded track, or an empty [Subtitle] to turn embedded subtitles off.
     */
    var onEmbeddedTrackSelected: ((Subtitle) -> Unit)? = null

    companion object {
        /**
         * Find the best subtitle for the given language.
         * Commentary tracks are excluded. Tracks without a URL are preferred over addon tracks;
         * within each group, non-forced non-impaired tracks come first.
         */
        fun findBestTrackForLanguage(
            preferredLang: String,
            tracks: List<Subtitle>,
        ): Subtitle? {
            val langTracks = tracks.filter {
                it.matchesLanguage(preferredLang) && !it.isCommentary
            }
            if (langTracks.isEmpty()) return null

            val manual = langTracks.filter { it.url != null }
            val auto = langTracks.filter { it.url == null }

            // Tracks with a URL are used only when no URL-less track matches. langTracks is
            // non-empty here, so this never returns null.
            return findBestWithinCategory(auto) ?: findBestWithinCategory(manual)
        }

        private fun findBestWithinCategory(tracks: List<Subtitle>): Subtitle? {
            // Within each tier the earliest track in list order wins.
            if (tracks.isEmpty()) return null
            // Prefer non-forced non-impaired
            tracks.find { !it.isForced && !it.isHearingImpaired }?.let { return it }
            // Then non-forced (possibly hearing-impaired)
            tracks.find { !it.isForced }?.let { return it }
            // Then any
            return tracks.firstOrNull()
        }

        /**
         * Find a forced, non-commentary subtitle track whose language matches the preferred
         * language or shares its base language tag.
         */
        fun findForcedTrackForLanguage(
            preferredLang: String,
            fallbackLang: String,
            tracks: List<Subtitle>,
        ): Subtitle? {
            val langForced = tracks.filter { track ->
                track.isForced && !track.isCommentary && (
                    track.matchesLanguage(preferredLang) ||
                    (track.lang?.let { trackLang ->
                        val pl = Languages.entryByLowercaseTag[preferredLang.lowercase()]
                        val tl = Languages.entryByTrackCode[trackLang.lowercase()]
                        // Only base tags are compared, so "pt-BR" and "pt-PT" both match as "pt".
                        // Either lookup missing means no match.
                        pl != null && tl != null && pl.tag.substringBefore('-') == tl.tag.substringBefore('-')
                    } ?: false)
                )
            }
            if (langForced.isEmpty()) return null
            // False sorts before true: fallback-language matches first, then preferred-language
            // matches, then tracks without a URL.
            return langForced.sortedWith(
                compareBy<Subtitle>(
                    { !it.matchesLanguage(fallbackLang) },
                    { !it.matchesLanguage(preferredLang) },
                    { it.url != null }
                )
            ).first()
        }
    }

    /** Select "No subtitles" if a track is currently selected. */
    fun autoNone() {
        // Skips the state update and callback when nothing is selected.
        if (_state.value.selectedTrack != null) selectTrack(null)
    }

    /** Select a subtitle track. null = no subtitles. */
    fun selectTrack(track: Subtitle?) {
        if (track == null) {
            _state.value = _state.value.copy(
                selectedTrack = null,
                currentCues = emptyList(),
                offsetMs = 0L,
            )
            // The empty Subtitle turns embedded subtitles off.
            onEmbeddedTrackSelected?.invoke(Subtitle())
        } else if (track.url == null) {
            // Embedded subtitle track — no addon subtitle needed
            _state.value = _state.value.copy(
                selectedTrack = track,
                currentCues = emptyList(),
                offsetMs = 0L,
                isLoading = false,
                error = null,
            )
            // The player shows embedded cues, so currentCues stays empty.
            onEmbeddedTrackSelected?.invoke(track)
        } else {
            // Addon subtitle track
            _state.value = _state.value.copy(
                selectedTrack = track,
                isLoading = true,
            )
            viewModelScope.launch {
                // Download and parse the addon subtitle, then publish its cues
                val result = runCatching { subtitleManager.load(track.url, track.lang) }
                // The selection may have changed while the download ran; a result for a track no
                // longer selected is dropped.
                if (_state.value.selectedTrack != track) return@launch
                // Failure leaves no cues and the exception message as error; success clears error.
                // Loading ends either way.
                _state.value = _state.value.copy(
                    currentCues = result.getOrDefault(emptyList()),
                    isLoading = false,
                    error = result.exceptionOrNull()?.message,
                )
            }
            // Addon cues replace the embedded track, so the embedded track is switched off at
            // once, before the download finishes.
            onEmbeddedTrackSelected?.invoke(Subtitle())
        }
    }
}
