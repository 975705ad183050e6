/*
 * One Robolectric test covers the in-place stream swap during playback. It builds a PlaybackFacade
 * around a PlaybackSession launched on stream A from a single add-on group that holds A and B,
 * using the container's repositories and an unconfined scope, and attaches a real ExoPlayer to the
 * session. It then invokes StreamChoiceHandler with B and that add-on's URL. It checks that the
 * launch state's URL and stream, the session's stream index and the player's current media item
 * have all moved to B.
 */
package app.selvivia.androidtv.ui.screens

import android.app.Activity
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.playback.PlaybackSession
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.player.SubtitleViewModel
import app.selvivia.androidtv.ui.player.TvPlaybackPlatform
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Picking another stream during playback swaps the media in place and points the session at the pick. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class StreamChoiceHandlerTest {
    @Test
    fun pickingAnotherStreamSwapsTheMedia() {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        val c = app.container
        // Both URLs use the .invalid domain, which never resolves, so no real media is fetched.
        val a = Stream(url = "http://media.invalid/a.mkv", name = "A")
        val b = Stream(url = "http://media.invalid/b.mkv", name = "B")
        // The session starts on A, the first stream of the only group.
        val state = PlayerLaunchState(
            title = "Film", contentType = "movie", contentId = "tt1", url = a.url!!, currentStream = a,
            streamGroups = listOf(AddonStreamGroup("https://addon.example", "Addon", listOf(a, b))),
        )
        val f = PlaybackFacade(
            PlaybackSession(state, null), null, app, c.backendHttpClient, c.diagnosticReporter, c.skipIntroRepository,
            c.scopedCreditsRepository, c.userSettingsRepository, c.addonRepository, c.metaRepository,
            SettingsViewModel(app, c.userSettingsRepository, c.backendHttpClient, c.catalogRepository, c.syncService, c.libraryRepository),
            PlayerLibraryViewModel(app, c.userSettingsRepository, c.libraryRepository, c.syncService), SubtitleViewModel(),
            JsonArray(emptyList()), TvPlaybackPlatform(Robolectric.buildActivity(Activity::class.java).get()),
            CoroutineScope(Dispatchers.Unconfined),
        )
        val player = ExoPlayer.Builder(app).build()
        // The player is attached through the session's backing flow, so the handler acts on this
        // instance.
        f.session._player.value = player

        // Built with the facade and a no-op three-argument callback, then invoked with B and an
        // add-on URL matching the group's.
        StreamChoiceHandler(f) { _, _, _ -> }(b, "https://addon.example")

        assertEquals(b.url, f.session.launchState.url)
        assertEquals(b, f.session.launchState.currentStream)
        // 1 is B's position in listOf(a, b).
        assertEquals(1, f.session.currentStreamIndex)
        // The URI is compared as a string against B's URL.
        assertEquals(b.url, player.currentMediaItem?.localConfiguration?.uri.toString())
        player.release()
    }
}
