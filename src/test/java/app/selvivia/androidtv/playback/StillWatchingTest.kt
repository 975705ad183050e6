/*
 * Builds a PlaybackFacade over the app container for an episode launch and checks onPopupDismissed
 * in two states. With both the popup and prompt flags set for the episode, dismissal is expected
 * to emit StillWatchingDismissed on the episode flow's exits. With only the popup flag set, it is
 * expected to hide the popup and record the dismissal for that episode. Each test builds its own
 * facade, so flags set in one never reach the other.
 */
package app.selvivia.androidtv.playback

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.player.SubtitleViewModel
import app.selvivia.androidtv.ui.player.TvPlaybackPlatform
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import app.selvivia.androidtv.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Dismissing the next-episode popup: while "still watching?" is asked it ends playback, otherwise the popup stays away. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class StillWatchingTest {
    /**
     * Wires the facade from the app container's repositories, a fresh SettingsViewModel, library
     * and subtitle view models, and an Unconfined scope.
     */
    private fun facade(): PlaybackFacade {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        val c = app.container
        val library = PlayerLibraryViewModel(app, c.userSettingsRepository, c.libraryRepository, c.syncService)
        return PlaybackFacade(
            PlaybackSession(PlayerLaunchState(title = "Show", contentType = "series", contentId = "tt1:1:1", url = "http://media.invalid/e1.mkv"), null),
            null, app, c.backendHttpClient, c.diagnosticReporter, c.skipIntroRepository, c.scopedCreditsRepository,
            c.userSettingsRepository, c.addonRepository, c.metaRepository,
            SettingsViewModel(app, c.userSettingsRepository, c.backendHttpClient, c.catalogRepository, c.syncService, c.libraryRepository),
            library, SubtitleViewModel(), JsonArray(emptyList()),
            TvPlaybackPlatform(Robolectric.buildActivity(Activity::class.java).get()), CoroutineScope(Dispatchers.Unconfined),
        )
    }

    @Test
    fun dismissDuringThePromptEndsPlayback() = runBlocking {
        val f = facade()
        // Flags are keyed by episode id, which here matches the launch's contentId "tt1:1:1".
        f.episodeFlow._showNextVideoPopup.set("tt1:1:1", true)
        f.episodeFlow._stillWatchingPromptActive.set("tt1:1:1", true)
        // Both flags are set before the call, so the prompt branch is the one taken.
        f.onPopupDismissed()
        // On real time: a timeout on the main looper, which runBlocking turns without moving its clock, never ends.
        assertEquals(PlaybackExit.StillWatchingDismissed, withContext(Dispatchers.Default) { withTimeout(15_000) { f.episodeFlow.exits.first() } })
    }

    @Test
    fun plainDismissHidesThePopupForTheEpisode() = runBlocking {
        val f = facade()
        f.episodeFlow._showNextVideoPopup.set("tt1:1:1", true)
        // The prompt flag is not set, so this dismissal should not end playback.
        f.onPopupDismissed()
        assertEquals(false, f.showNextVideoPopup.first())
        // The dismissal is recorded under the episode id, not globally.
        assertTrue(f.episodeFlow.popupDismissedForEpisode.get("tt1:1:1"))
    }
}
