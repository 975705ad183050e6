/*
 * Checks StreamResolver.commitFetchedDecision on an autoplay launch over two addon groups. Group A
 * holds a torrent-only entry followed by a URL stream, and group B holds one URL stream. The
 * chosen stream's index counts across groups in list order, so A's entries are 0 and 1 and B's is
 * 2.
 */
package app.selvivia.androidtv.playback

import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.domain.stremio.StreamBehaviorHints
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The autoplay pick over fetched groups: the preferred addon's stream, else the first stream with a URL. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class StreamSelectionTest {
    /**
     * Only B's stream has a binge group, and A's first entry has an infoHash but no URL.
     */
    private val groups = listOf(
        AddonStreamGroup("https://a.example", "A", listOf(Stream(infoHash = "abc"), Stream(url = "http://media.invalid/a.mkv"))),
        AddonStreamGroup("https://b.example", "B", listOf(Stream(url = "http://media.invalid/b.mkv", behaviorHints = StreamBehaviorHints(bingeGroup = "b")))),
    )
    /**
     * A fresh graph per test, so a preference set in one test does not leak into the other.
     */
    private fun graph() = PlaybackGraph(
        PlayerLaunchState(title = "Film", contentType = "movie", contentId = "tt0000001", url = "_autoplay_", autoplayMode = true, streamGroups = groups),
    )

    @Test
    fun preferredAddonWinsOverTheFirstStream() = runBlocking {
        val g = graph()
        // The preference must be set before the commit and match a group's transport URL exactly.
        g.resolver.preferredAutoplayAddonUrl.value = "https://b.example"
        // Expected to report true once a stream has been picked.
        assertTrue(g.resolver.commitFetchedDecision())
        // Index 2 is A's two entries plus B's first.
        assertEquals(2, g.session.currentStreamIndex)
        assertEquals("http://media.invalid/b.mkv", g.session.launchState.url)
        // The winning group's transport URL becomes the launch's addon URL.
        assertEquals("https://b.example", g.session.launchState.addonUrl)
    }

    @Test
    fun withoutPreferenceTheFirstStreamWithAUrlIsPicked() = runBlocking {
        val g = graph()
        assertTrue(g.resolver.commitFetchedDecision())
        // The torrent-only entry at index 0 has no URL to play.
        assertEquals(1, g.session.currentStreamIndex)
        // The pick is also exposed as the session's autoplay URL.
        assertEquals("http://media.invalid/a.mkv", g.session.autoplayUrl)
    }
}
