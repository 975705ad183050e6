package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.stubs.StandInData
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.AppUiState
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.DeviceState
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.ProfileNavGraphBuilder
import app.selvivia.androidtv.ui.RootPreservingNavHostController
import app.selvivia.androidtv.ui.composable
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.buildTrailerLaunchStateFromPreview
import app.selvivia.androidtv.ui.playerRoute
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import kotlinx.coroutines.flow.first
import app.selvivia.androidtv.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The player and trailer routes from the route table, against the stand-in addon and backend. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PlayerRouteTest {
    private val rule = createComposeRule()
    private val standIns = StandIns()

    // The stand-ins stop only after the screen (and its player's connections) is gone.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIns).around(rule)

    @After fun clearLaunchState() {
        _state = null
    }

    private lateinit var appViewModel: AppViewModel

    /** Opens player/_autoplay_/… from the route table for a new profile. */
    private fun openPlayer() {
        _state = PlayerLaunchState(title = "The Lantern Keeper", contentType = "movie", contentId = "tt9900001", url = "_autoplay_", autoplayMode = true)
        openRoute(playerRoute("", "The Lantern Keeper"))
    }

    private fun openRoute(route: String) {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        // A new profile streams from the backend's default add-on, the stand-in addon.
        val profile = newProfile("Ana")
        rule.setContent {
            val factory = rememberSelviViaContainerViewModelFactory()
            appViewModel = viewModel(factory = factory)
            val settings: SettingsViewModel = viewModel(factory = factory)
            val library: LibraryViewModel = viewModel(factory = factory)
            val focus: FocusStateViewModel = viewModel()
            val context = LocalContext.current
            val nav = remember { RootPreservingNavHostController(context) }
            val scope = rememberCoroutineScope()
            val routes = ProfileNavGraphBuilder(
                profile, { _, _, _ -> }, {}, { _, _, _ -> }, focus, library, settings, appViewModel, nav,
                mutableStateOf(emptyList()), { _, _, _ -> }, "start", mutableStateOf(ProfileSettings()), scope, { _, _ -> },
                mutableIntStateOf(0), {}, mutableStateOf(AppUiState(listOf(profile), profile, DeviceState.Pending, true)),
            )
            NavHost(nav, "start") {
                composable("start") { }
                routes(this)
            }
            LaunchedEffect(Unit) { nav.navigate(route) }
        }
    }

    @Test
    fun autoplayRoutePlaysTheAddonsStream() {
        openPlayer()
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it == "/media/tt9900001/1080p.mp4" } }
        assertTrue(standIns.addon.requestedPaths.contains("/stream/movie/tt9900001.json"))
        assertTrue(appViewModel.isPlayerActive)
        assertTrue(appViewModel.forceInOverlay.value)
    }

    /** The player playing, then its player-settings menu: centre shows the hidden controls, whose last button opens it. */
    private fun openPlayerSettings() {
        openPlayer()
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it.startsWith("/media/") } }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.onNodeWithText("Player settings").performClick()
    }

    @Test
    fun playerSettingsMenuStoresTheAudioOutput() {
        openPlayerSettings()
        rule.onNodeWithText("Stereo").performScrollTo().performClick()
        val container = ApplicationProvider.getApplicationContext<SelviViaApplication>().container
        rule.waitUntil(5_000) { runBlocking { container.userSettingsRepository.audioOutputMode.first() } == "stereo" }
    }

    @Test
    fun controlsFacetMovesAControlAndStoresTheOrder() {
        openPlayerSettings()
        // Rail: Playback, Display, Controls (focus picks the facet); into the list, pick up the first control, move it down, drop it.
        listOf(Key.DirectionDown, Key.DirectionDown, Key.DirectionRight, Key.DirectionCenter, Key.DirectionDown, Key.DirectionCenter).forEach {
            rule.onRoot().performKeyInput { pressKey(it) }
        }
        val settings = ApplicationProvider.getApplicationContext<SelviViaApplication>().container.userSettingsRepository
        rule.waitUntil(5_000) {
            runBlocking { settings.activeProfile.first()?.settings?.playerControls?.take(2)?.map { it.id } } == listOf("start_over", "play_pause")
        }
    }

    @Test
    fun trailerEmbedResolvesTheTitlesYouTubeVideo() {
        _state = buildTrailerLaunchStateFromPreview(MetaPreview(id = "tt9900001", type = "movie", name = "The Lantern Keeper", releaseInfo = "2019"), "movie", "tt9900001")
        openRoute("trailer_embed")
        // No IFrame player gets ready here, so the watchdog ends the attempt and reports the video it had resolved.
        val video = StandInData.title("tt9900001")!!.trailer
        rule.waitUntil(60_000) { standIns.backend.diagnostics.any { "watchdog" in it.toString() } }
        val report = standIns.backend.diagnostics.single { "trailer_embed" in it.toString() }.toString()
        assertTrue(report, "\"video_id\":\"$video\"" in report && "video=true" in report)
        rule.onNodeWithText("Retry").assertExists()
    }
}
