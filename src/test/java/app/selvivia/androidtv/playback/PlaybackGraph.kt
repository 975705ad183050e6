/*
 * Assembles the playback controllers for a test from one launch state, sharing a single session,
 * settings flow, library view model and Unconfined scope among them. Each controller takes the
 * ones declared before it, ending with EpisodeFlowController over all of them. Kotlin runs
 * property initializers top to bottom, so this declaration order is also the construction order.
 * Repositories come from the application's container.
 */
package app.selvivia.androidtv.playback

import android.app.Activity
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.player.SubtitleViewModel
import app.selvivia.androidtv.ui.player.TvPlaybackPlatform
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonArray
import org.robolectric.Robolectric

/** The playback controllers joined as PlaybackFacade joins them, over the app container's repositories. */
internal class PlaybackGraph(state: PlayerLaunchState, settings: ProfileSettings = ProfileSettings(streamFallbackDelay = 0)) {
    /**
     * The application Robolectric creates for the test, cast to SelviViaApplication so its
     * container is reachable.
     */
    val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
    val c = app.container
    /**
     * Unconfined starts launched coroutines on the calling thread right away, so their first steps
     * run inside the test's own calls.
     */
    val scope = CoroutineScope(Dispatchers.Unconfined)
    val library = PlayerLibraryViewModel(app, c.userSettingsRepository, c.libraryRepository, c.syncService)
    /**
     * This one flow is handed to attempts, resolver, tracks and episodes, so a change to it
     * reaches all four.
     */
    val settingsFlow = MutableStateFlow(settings)
    /**
     * A real ExoPlayer is put in the session, so code that reads session.player, including the
     * tests, finds one.
     */
    val session = PlaybackSession(state, null).also { it._player.value = ExoPlayer.Builder(app).build() }
    val attempts = AttemptController(
        session, PlaybackDiagnostics(c.diagnosticReporter, MutableStateFlow(null), ArrayList(), JsonArray(emptyList())),
        EngineFactory(app), app, c.diagnosticReporter, scope, settingsFlow, MutableStateFlow(30), MutableStateFlow(false),
    )
    val resolver = StreamResolver(
        session, attempts, null, settingsFlow, MutableStateFlow(true), MutableStateFlow(102), library,
        c.metaRepository, c.addonRepository, c.backendHttpClient, c.userSettingsRepository,
    )
    /**
     * The Activity is only instantiated by Robolectric, not driven through its lifecycle.
     */
    val progress = ProgressTracker(session, attempts, library, app, TvPlaybackPlatform(Robolectric.buildActivity(Activity::class.java).get()))
    /**
     * Reads the tracker's playback state, so progress must be built first.
     */
    val tracks = TrackController(session, SubtitleViewModel(), library, c.addonRepository, settingsFlow, progress.playerPlaybackState)
    val episodes = EpisodeFlowController(
        session, attempts, resolver, tracks, progress, library, c.addonRepository, c.skipIntroRepository,
        c.scopedCreditsRepository, c.userSettingsRepository, settingsFlow, AtomicBoolean(false), app, c.diagnosticReporter, scope,
    )
}
