/*
 * Builds an EpisodeFlowController through PlaybackGraph for a series launched at season 1, episode
 * 1. It checks getNextVideo over a fixed list holding a future-dated episode, a later released
 * episode and a season 0 entry.
 */
package app.selvivia.androidtv.playback

import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Which episode autoplay moves on to: the next released one in order, or a random unplayed one. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NextEpisodeTest {
    /**
     * Episode 2's release date lies in the future, and the season 0 entry is the special that
     * random mode must pass over.
     */
    private val videos = listOf(
        Video(id = "tt1:1:1", season = 1, episode = 1, released = "2020-01-01"),
        Video(id = "tt1:1:2", season = 1, episode = 2, released = "2099-01-01"),
        Video(id = "tt1:1:3", season = 1, episode = 3, released = "2020-01-15"),
        Video(id = "tt1:0:1", season = 0, episode = 1, released = "2020-01-01"),
    )
    /**
     * Each call builds a fresh graph, so the two modes share no state.
     */
    private fun launch(random: Boolean, type: String = "series") = PlaybackGraph(
        PlayerLaunchState(title = "Show", contentType = type, contentId = "tt1:1:1", url = "http://media.invalid/e1.mkv", videos = videos, randomMode = random),
    ).episodes

    @Test
    fun nextReleasedEpisodeInOrder() {
        // Episode 2 is not out yet, so episode 3 follows episode 1.
        assertEquals("tt1:1:3", launch(random = false).getNextVideo()?.id)
        // The same videos under a movie launch give no next video.
        assertNull(launch(random = false, type = "movie").getNextVideo())
    }

    @Test
    fun randomPickSkipsCurrentUnreleasedAndSpecials() {
        // Once the current, unreleased and special entries are excluded, only episode 3 is left,
        // so all ten random draws must return it.
        repeat(10) { assertEquals("tt1:1:3", launch(random = true).getNextVideo()?.id) }
    }
}
