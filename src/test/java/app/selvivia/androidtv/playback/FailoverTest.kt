package app.selvivia.androidtv.playback

import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A playback error moves the player on to the next direct-playable stream, and past the last one to "no compatible streams". */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class FailoverTest {
    private fun controller(streams: List<Stream>): AttemptController = PlaybackGraph(
        PlayerLaunchState(
            title = "Film", contentType = "movie", contentId = "tt0000001", url = streams[0].url!!,
            transportUrl = "https://addon.example",
            streamGroups = listOf(AddonStreamGroup("https://addon.example", "Addon", streams)),
        ),
    ).attempts

    @Test
    fun errorSwitchesToNextPlayableStream() = runBlocking {
        val c = controller(listOf(Stream(url = "http://media.invalid/a.mkv"), Stream(infoHash = "abc"), Stream(url = "http://media.invalid/c.mkv")))
        c._playbackErrorDetected.value = true
        c.failover()
        // The torrent-only stream in between is skipped.
        assertEquals(2, c.session.currentStreamIndex)
        assertEquals("http://media.invalid/c.mkv", c.session.launchState.url)
        assertEquals("http://media.invalid/c.mkv", c.session.player.value!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertFalse(c._playbackErrorDetected.value)

        // The last stream failing too: nothing is left to try.
        c._playbackErrorDetected.value = true
        c.failover()
        assertTrue(c._noCompatibleStreams.value)
        assertEquals(0, c.session.player.value!!.mediaItemCount)
    }
}
