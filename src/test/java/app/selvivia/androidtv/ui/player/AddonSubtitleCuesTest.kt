package app.selvivia.androidtv.ui.player

import android.os.Looper
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.stubs.AddonStandIn
import app.selvivia.androidtv.stubs.StandInData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Picking an addon subtitle downloads and parses it; the tracker then shows the cue at the position. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class AddonSubtitleCuesTest {
    /**
     * The addon server starts when the test instance is built and is closed in stop() after each
     * test.
     */
    private val addon = AddonStandIn().start()

    @After fun stop() = addon.close()

    @Test
    fun pickedAddonTrackLoadsCuesForThePosition() {
        val title = StandInData.titles.first()
        val vm = SubtitleViewModel()
        vm.selectTrack(Subtitle(id = "eng", url = "${addon.url}/subs/${title.id}/eng.vtt", lang = "eng"))
        var waits = 0
        // Polls at most 750 times at 20 ms, about 15 s. Each pass idles the main looper so the
        // view model's main-thread updates land; a load still running afterwards fails the asserts
        // below.
        while (vm.state.value.isLoading && waits++ < 750) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val state = vm.state.value
        assertEquals(null, state.error)
        assertEquals(2, state.currentCues.size)
        val tracker = CueTracker(state.currentCues)
        // At 2 s with no delay exactly one cue is active, and its text is the title's name
        // followed by the language.
        assertEquals("${title.name} (eng)", tracker.getActiveCues(2_000, 0).single().text.toString())
        // At 4.5 s with no delay nothing is showing, so the cues have a gap there.
        assertTrue(tracker.getActiveCues(4_500, 0).isEmpty())
        // A 3 s subtitle delay brings the first cue up at 4.5 s.
        assertEquals(1, tracker.getActiveCues(4_500, 3_000).size)
    }
}
