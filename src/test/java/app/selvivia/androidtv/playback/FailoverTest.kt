package app.selvivia.androidtv.playback

import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.DiagnosticReporter
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import okhttp3.OkHttpClient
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
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    private fun controller(streams: List<Stream>): AttemptController {
        val state = PlayerLaunchState(
            title = "Film", contentType = "movie", contentId = "tt0000001", url = streams[0].url!!,
            transportUrl = "https://addon.example",
            streamGroups = listOf(AddonStreamGroup("https://addon.example", "Addon", streams)),
        )
        val session = PlaybackSession(state, null)
        session._player.value = ExoPlayer.Builder(context).build()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val reporter = DiagnosticReporter(BackendHttpClient(OkHttpClient()), scope) { null }
        return AttemptController(
            session, PlaybackDiagnostics(reporter, MutableStateFlow(null), ArrayList(), JsonArray(emptyList())),
            EngineFactory(context), context, reporter, scope,
            MutableStateFlow(ProfileSettings(streamFallbackDelay = 0)), MutableStateFlow(30), MutableStateFlow(false),
        )
    }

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
