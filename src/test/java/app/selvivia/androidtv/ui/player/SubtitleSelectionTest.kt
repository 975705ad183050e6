package app.selvivia.androidtv.ui.player

import app.selvivia.androidtv.domain.stremio.Subtitle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Auto-selection rules TrackController applies through SubtitleViewModel's finders. */
class SubtitleSelectionTest {
    private val commentary = Subtitle(id = "c", lang = "eng", isCommentary = true)
    private val sdh = Subtitle(id = "sdh", lang = "eng", isHearingImpaired = true)
    private val forced = Subtitle(id = "f", lang = "en", isForced = true)
    private val plain = Subtitle(id = "p", lang = "eng")
    private val addon = Subtitle(id = "a", url = "https://subs.example/a.srt", lang = "en")
    private val german = Subtitle(id = "de", lang = "ger")

    @Test
    fun bestTrackPrefersEmbeddedPlainOverSdhForcedAndAddon() {
        val tracks = listOf(commentary, addon, forced, sdh, plain, german)
        assertEquals(plain, SubtitleViewModel.findBestTrackForLanguage("en", tracks))
        // Only an addon track in the language: it is used.
        assertEquals(addon, SubtitleViewModel.findBestTrackForLanguage("en", listOf(commentary, addon, german)))
        assertNull(SubtitleViewModel.findBestTrackForLanguage("fr", tracks))
    }

    @Test
    fun forcedTrackFollowsTheAudioLanguage() {
        val forcedGerman = Subtitle(id = "fde", lang = "ger", isForced = true)
        val forcedAddon = Subtitle(id = "fa", url = "https://subs.example/f.srt", lang = "eng", isForced = true)
        // German audio: only the German forced track qualifies, whatever the subtitle language.
        assertEquals(forcedGerman, SubtitleViewModel.findForcedTrackForLanguage("de", "en", listOf(plain, forced, forcedGerman)))
        // Two English forced tracks: the embedded one comes before the addon one.
        assertEquals(forced, SubtitleViewModel.findForcedTrackForLanguage("en", "de", listOf(forcedAddon, forced, forcedGerman)))
        assertNull(SubtitleViewModel.findForcedTrackForLanguage("fr", "en", listOf(forced, forcedGerman)))
    }
}
