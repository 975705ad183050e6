package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.CompositionLocalProvider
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.stubs.BackendStandIn
import app.selvivia.androidtv.stubs.StandInData
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.AppUiState
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.DeviceState
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.components.formatPlayerTime
import app.selvivia.androidtv.ui.ProfileNavGraphBuilder
import app.selvivia.androidtv.ui.RootPreservingNavHostController
import app.selvivia.androidtv.ui.composable
import app.selvivia.androidtv.ui.importedProfile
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.view.Display
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.hasAnyDescendant
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import app.selvivia.androidtv.domain.model.AudioOutputMode
import androidx.media3.ui.AspectRatioFrameLayout
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import android.os.Looper
import android.os.SystemClock
import androidx.activity.ComponentActivity
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowDisplayManager
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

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
        // The settings store outlives the test: a later player would match frame rates too.
        runBlocking { container.userSettingsRepository.setMatchFrameRate(false) }
        runBlocking { container.userSettingsRepository.setAudioOutputMode(AudioOutputMode.PASSTHROUGH) }
    }

    private lateinit var appViewModel: AppViewModel
    private lateinit var hostActivity: android.app.Activity
    private lateinit var navController: RootPreservingNavHostController
    private lateinit var profileId: String
    private lateinit var settingsModel: SettingsViewModel

    /** Opens player/_autoplay_/… from the route table for a new profile. */
    private fun openPlayer(id: String = "tt9900001", title: String = "The Lantern Keeper", profile: Profile = newProfile("Ana")) {
        _state = PlayerLaunchState(title = title, contentType = "movie", contentId = id, url = "_autoplay_", autoplayMode = true)
        openRoute(playerRoute("", title), profile)
    }

    /** A new profile streams from the backend's default add-on, the stand-in addon. */
    private fun openRoute(route: String, profile: Profile = newProfile("Ana")) {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        profileId = profile.id
        rule.setContent {
            val factory = rememberSelviViaContainerViewModelFactory()
            appViewModel = viewModel(factory = factory)
            val settings: SettingsViewModel = viewModel(factory = factory)
            settingsModel = settings
            val library: LibraryViewModel = viewModel(factory = factory)
            val focus: FocusStateViewModel = viewModel()
            val context = LocalContext.current
            hostActivity = context as android.app.Activity
            val nav = remember { RootPreservingNavHostController(context) }
            navController = nav
            val scope = rememberCoroutineScope()
            val routes = ProfileNavGraphBuilder(
                profile, { _, _, _ -> }, {}, { _, _, _ -> }, focus, library, settings, appViewModel, nav,
                mutableStateOf(emptyList()), { _, _, _ -> }, "start", mutableStateOf(ProfileSettings()), scope,
                { _, title -> nav.navigate(playerRoute("_autoplay_", title)) },
                mutableIntStateOf(0), {}, mutableStateOf(AppUiState(listOf(profile), profile, DeviceState.Pending, true)),
            )
            // The profile's library and settings, as the app's shell hands them to the screens.
            CompositionLocalProvider(
                LocalLibraryItems provides library.allItems.collectAsStateWithLifecycle(emptyMap()).value,
                LocalProfileSettings provides settings.settings.collectAsStateWithLifecycle(ProfileSettings()).value,
            ) {
                NavHost(nav, "start") {
                    composable("start") { }
                    routes(this)
                }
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

    /**
     * The player playing, then its player-settings menu: centre shows the hidden controls, whose last button opens it. The
     * menu's focus moves to its rail's first facet a moment after it opens: keys wait for it.
     */
    private fun openPlayerSettings() {
        openPlayer()
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it.startsWith("/media/") } }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.onNodeWithText("Player settings").performClick()
        waitForFocus("Playback")
    }

    @Test
    fun detailsPlayAutoplaysTheTitle() {
        openRoute("details/movie/tt9900001")
        rule.waitUntil(20_000) { rule.onAllNodes(isFocused() and hasText("Play")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(isFocused() and hasText("Play")).performKeyInput { pressKey(Key.DirectionCenter) }
        // The player gets the title's launch state: it fetches the title's streams and plays one.
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it == "/media/tt9900001/1080p.mp4" } }
        assertEquals("The Lantern Keeper", onScreen()!!.session.launchState.title)
    }

    @Test
    fun detailsResumeStartsThePlayerAtTheSavedPosition() {
        // The imported profile's library holds this title watched a third of its 112 minutes; Resume tells the time left.
        openRoute("details/movie/tt9900001", importedProfile(BackendStandIn.OTHER_DEVICE_KEY))
        val resume = isFocused() and hasText("Resume · 1h 14m left")
        rule.waitUntil(20_000) { rule.onAllNodes(resume).fetchSemanticsNodes().isNotEmpty() }
        val pressed = SystemClock.elapsedRealtime()
        rule.onNode(resume).performKeyInput { pressKey(Key.DirectionCenter) }
        assertStartedAt(37 * 60_000L + 20_000L, pressed)
        dropTheImportedLibrary()
    }

    @Test
    fun startFromBeginningLeavesTheSavedPositionUnused() {
        val profile = importedProfile(BackendStandIn.OTHER_DEVICE_KEY)
        _state = PlayerLaunchState(
            title = "The Lantern Keeper", contentType = "movie", contentId = "tt9900001", url = "_autoplay_", autoplayMode = true,
            startFromBeginning = true,
        )
        val opened = SystemClock.elapsedRealtime()
        openRoute(playerRoute("", "The Lantern Keeper"), profile)
        assertStartedAt(0L, opened)
        dropTheImportedLibrary()
    }

    private val resume = isFocused() and hasText("Resume", substring = true)

    /** Resume on the imported profile's title details, then a minute plays on; returns the position it resumed at. */
    private fun resumeAndPlayOnAMinute(): Long {
        openRoute("details/movie/tt9900001", importedProfile(BackendStandIn.OTHER_DEVICE_KEY))
        rule.waitUntil(20_000) { rule.onAllNodes(resume).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(resume).performKeyInput { pressKey(Key.DirectionCenter) }
        val start = positionOnTheFirstStream()
        val player = onScreen()!!.session.player.value!!
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); player.currentPosition >= start + 60_000L }
        return start
    }

    private fun saved() = runBlocking { container.libraryRepository.getItem("tt9900001") }!!.timeOffset

    @Test
    fun backWhilePlayingKeepsTheLaterPositionAndResumeStartsThere() {
        val start = resumeAndPlayOnAMinute()
        // Back leaves the player while it plays.
        rule.runOnUiThread { (hostActivity as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(20_000) { saved() >= start / 1000 + 60 && rule.onAllNodes(resume).fetchSemanticsNodes().isNotEmpty() }
        val saved = saved()
        val pressed = SystemClock.elapsedRealtime()
        rule.onNode(resume).performKeyInput { pressKey(Key.DirectionCenter) }
        assertStartedAt(saved * 1000, pressed)
        dropTheImportedLibrary()
    }

    @Test
    fun pauseThenBackKeepsThePausedPosition() {
        resumeAndPlayOnAMinute()
        // Enter pauses the title (its pause saves it) and shows the controls; Back hides them, Back leaves the paused player.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        val paused = onScreen()!!.session.player.value!!.currentPosition / 1000
        repeat(2) { rule.waitForIdle(); rule.runOnUiThread { (hostActivity as ComponentActivity).onBackPressedDispatcher.onBackPressed() } }
        rule.waitUntil(20_000) { saved() == paused && rule.onAllNodes(resume).fetchSemanticsNodes().isNotEmpty() }
        dropTheImportedLibrary()
    }

    /**
     * The player's position as soon as it holds the title's first stream, before that stream plays on.
     */
    private fun positionOnTheFirstStream(): Long {
        var position = -1L
        rule.waitUntil(20_000) {
            val player = onScreen()?.session?.player?.value
            val first = player?.currentMediaItem?.localConfiguration?.uri?.path == "/media/tt9900001/1080p.mp4"
            if (first) position = player!!.currentPosition
            first
        }
        return position
    }

    /**
     * Asserts the player started the title's first stream at [expected]. Under load it may play on for some frames before
     * the test sees it hold the stream, but no longer than the (test's) clock, which the player's position follows, has
     * moved since [since].
     */
    private fun assertStartedAt(expected: Long, since: Long) {
        val position = positionOnTheFirstStream()
        val moved = SystemClock.elapsedRealtime() - since
        assertTrue("position $position, expected $expected (clock moved $moved ms)", position in expected..expected + moved)
    }

    /** The imported profile's library, which the store keeps past the test, is dropped for the next import. */
    private fun dropTheImportedLibrary() = runBlocking {
        container.libraryRepository.removeItemLocally(profileId, "tt9900001")
        container.libraryRepository.removeDirtyItems(profileId, setOf("tt9900001"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tile is cut from its sheet by the platform's region decoder
    fun seekShowsThePreviewTileWhileSeekPreviewsIsOn() {
        openPlayer(profile = importedProfile(BackendStandIn.OTHER_DEVICE_KEY))
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it.startsWith("/media/") } }
        // Right on the hidden controls seeks: the stand-in's preview tile for the position shows.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionRight) }
        val tile = { rule.onAllNodesWithContentDescription("Seek previews").fetchSemanticsNodes().size }
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); tile() == 1 }
        // Seek previews off (its sheets are held now): a seek shows none.
        runBlocking { container.userSettingsRepository.updateProfileSettings(profileId) { it.copy(trickplayEnabled = false) } }
        waitForSettings { !it.trickplayEnabled }
        rule.waitForIdle()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionLeft) }
        rule.waitForIdle()
        assertEquals(0, tile())
        dropTheImportedLibrary()
    }

    @Test
    fun playerSettingsMenuStoresTheAudioOutputAndTheNextPlayerIsBuiltWithIt() {
        openPlayerSettings()
        rule.onNodeWithText("Stereo").performScrollTo().performClick()
        rule.waitUntil(5_000) { runBlocking { container.userSettingsRepository.audioOutputMode.first() } == "stereo" }
        // The player is built with the audio output as the settings model holds it, which follows the store.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); settingsModel.audioOutputMode.value == AudioOutputMode.STEREO }
        // Played again, the title's player has the stereo sink: 16-bit PCM, two channels at most.
        rule.runOnUiThread { navController.popBackStack() }
        rule.waitUntil(5_000) { onScreen() == null }
        openPlayerAgain()
        rule.waitUntil(10_000) { onScreen()?.session?.player?.value != null }
        val player = onScreen()!!.session.player.value!!
        val audio = (0 until player.rendererCount).map(player::getRenderer).first { it is MediaCodecAudioRenderer }
        val sink = MediaCodecAudioRenderer::class.java.getDeclaredField("audioSink").also { it.isAccessible = true }.get(audio)
        assertEquals(2, (sink as? DefaultAudioSink)?.audioCapabilities?.maxChannelCount)
    }

    @Test
    fun controlsFacetMovesAControlAndStoresTheOrder() {
        openPlayerSettings()
        // Rail: Playback, Display, Controls (focus picks the facet); into the list (its first row takes focus a frame or
        // more later), pick up the first control, move it down, drop it.
        repeat(2) { press(Key.DirectionDown) }
        waitForFocus("Controls")
        press(Key.DirectionRight)
        waitForFocus("Play/Pause")
        listOf(Key.DirectionCenter, Key.DirectionDown, Key.DirectionCenter).forEach { press(it) }
        val settings = ApplicationProvider.getApplicationContext<SelviViaApplication>().container.userSettingsRepository
        rule.waitUntil(5_000) {
            runBlocking { settings.activeProfile.first()?.settings?.playerControls?.take(2)?.map { it.id } } == listOf("start_over", "play_pause")
        }
    }

    private fun press(key: Key) = rule.onRoot().performKeyInput { pressKey(key) }
    /**
     * Waits until the profile's settings as the player reads them (and as its pickers write them from) pass [test]. They
     * follow the store on the main looper, after a write has returned; the looper is turned here, as a plain wait does not.
     */
    private fun waitForSettings(test: (ProfileSettings) -> Boolean) =
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); test(settingsModel.settings.value) }
    private fun back() = rule.runOnUiThread { (hostActivity as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
    private fun waitForFocus(text: String, substring: Boolean = false) =
        rule.waitUntil(5_000) { rule.onAllNodes(isFocused() and hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the imported profile's seek previews cut their tiles with the platform's decoder
    fun downOnHiddenControlsFocusesTheChosenLanding() {
        openPlayer(profile = importedProfile(BackendStandIn.OTHER_DEVICE_KEY))
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it.startsWith("/media/") } }
        // "D-pad down goes to" is Subtitles by default.
        press(Key.DirectionDown)
        waitForFocus("Subtitles")
        // Player settings > Controls: D-pad down goes to the given landing; Back closes the settings, Back hides the controls.
        fun pickLanding(label: String, id: String) {
            rule.onNodeWithText("Player settings").performClick()
            waitForFocus("Playback")
            listOf(Key.DirectionDown, Key.DirectionDown).forEach { press(it) }
            waitForFocus("Controls")
            rule.onNodeWithText("D-pad down goes to").performClick()
            rule.onNodeWithText(label).performClick()
            waitForSettings { it.playerDpadDownLanding == id }
            repeat(2) { rule.waitForIdle(); back() }
        }
        pickLanding("Audio", "audio")
        press(Key.DirectionDown)
        waitForFocus("Audio")
        // Scrub bar: Down focuses the progress line, Right there seeks a step on, Down reaches the buttons.
        pickLanding("Scrub bar", "scrub_bar")
        press(Key.DirectionDown)
        rule.waitUntil(5_000) { rule.onAllNodes(isFocused() and hasAnyDescendant(hasText(":", substring = true))).fetchSemanticsNodes().isNotEmpty() }
        val player = onScreen()!!.session.player.value!!
        val before = player.currentPosition
        press(Key.DirectionRight)
        rule.waitUntil(5_000) { player.currentPosition >= before + 10_000L }
        press(Key.DirectionDown)
        waitForFocus("Play/Pause")
        dropTheImportedLibrary()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the imported profile's seek previews cut their tiles with the platform's decoder
    fun confirmSeekingMovesAPendingTargetThatOkJumpsTo() {
        // Confirm seeking on (Settings > Playback).
        val profile = importedProfile(BackendStandIn.OTHER_DEVICE_KEY)
        runBlocking { container.userSettingsRepository.updateProfileSettings(profile.id) { it.copy(seekConfirmEnabled = true) } }
        openPlayer(profile = profile)
        val first = positionOnTheFirstStream()
        val player = onScreen()!!.session.player.value!!
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); player.currentPosition > first }
        val start = player.currentPosition
        // Right twice on the hidden controls: the bar shows the target two 10 s steps on (the title plays on meanwhile),
        // and the player has not jumped; OK jumps there.
        repeat(2) { press(Key.DirectionRight) }
        val shown = (0..1).map { "${formatPlayerTime(start + 20_000L + it * 1_000L)} / ${formatPlayerTime(player.duration)}" }
        rule.waitUntil(5_000) { shown.any { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
        assertTrue(player.currentPosition < start + 10_000L)
        press(Key.DirectionCenter)
        rule.waitUntil(5_000) { player.currentPosition >= start + 20_000L }
        dropTheImportedLibrary()
    }

    @Test
    fun displayFacetPlacesTheClockAndEndTimeOnTheStatusLine() {
        openPlayer()
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it.startsWith("/media/") } }
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); (onScreen()?.session?.player?.value?.duration ?: 0L) > 0L }
        // Centre pauses and shows the controls: "Ends at" (Show end time is on) at the top right, no clock. Its release,
        // once Play/Pause has focus (as a remote's press lasts), leaves the player paused.
        rule.onRoot().performKeyInput { keyDown(Key.DirectionCenter) }
        rule.waitUntil(5_000) { rule.onAllNodes(isFocused() and hasText("Play/Pause")).fetchSemanticsNodes().isNotEmpty() }
        rule.onRoot().performKeyInput { keyUp(Key.DirectionCenter) }
        rule.waitForIdle()
        assertTrue(onScreen()?.session?.player?.value?.playWhenReady == false)
        val endsAt = hasText("Ends at ", substring = true)
        fun clock() = hasText(android.text.format.DateFormat.getTimeFormat(hostActivity).format(java.util.Date()))
        fun at(node: androidx.compose.ui.test.SemanticsMatcher) =
            rule.onAllNodes(node).fetchSemanticsNodes().singleOrNull()?.boundsInRoot?.let { (it.left > 960) to (it.top < 540) }
        rule.waitUntil(5_000) { at(endsAt) == (true to true) }
        assertTrue(rule.onAllNodes(clock()).fetchSemanticsNodes().isEmpty())
        // Player settings > Display: Show current time on, Status line at the bottom right; Back shows both there.
        rule.onNodeWithText("Player settings").performClick()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        rule.onNodeWithText("Show current time").performScrollTo().performClick()
        // Each pick writes the whole settings from the profile as last read: the next one waits for it, as a user does.
        waitForSettings { it.playerShowCurrentTime }
        rule.onNodeWithText("Bottom right").performScrollTo().performClick()
        rule.runOnUiThread { (hostActivity as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(5_000) { at(endsAt) == (true to false) && at(clock()) == (true to false) }
        // Status line Off: neither shows.
        rule.onNodeWithText("Player settings").performClick()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        rule.onNodeWithText("Off").performScrollTo().performClick()
        waitForSettings { it.playerStatusLine == "off" }
        rule.runOnUiThread { (hostActivity as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(5_000) { rule.onAllNodes(isFocused() and hasText("Play/Pause")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(rule.onAllNodes(endsAt).fetchSemanticsNodes().isEmpty() && rule.onAllNodes(clock()).fetchSemanticsNodes().isEmpty())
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

    private val container get() = ApplicationProvider.getApplicationContext<SelviViaApplication>().container

    /** The facade of the player on screen, as the LAN remote sees it. */
    private fun onScreen() = container.remoteServer.playback.value

    @Test
    fun lanRemoteReadsTicksPausesSeeksAndPicksASubtitle() {
        openPlayer()
        val facade = { onScreen() }
        fun player() = facade()!!.session.player.value!!
        // The player is rebuilt for the chosen stream; the remote is used once it loads and the subtitles are listed.
        rule.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idle()
            standIns.addon.requestedPaths.any { it.startsWith("/media/") } && facade()?.session?.autoplayUrl?.contains("/media/") == true &&
                facade()!!.trackController.subtitleViewModel.state.value.availableTracks.isNotEmpty()
        }
        val lines = LinkedBlockingQueue<JsonObject>()
        Socket("127.0.0.1", container.remoteServer.start()).use { phone ->
            thread(isDaemon = true) {
                runCatching { phone.getInputStream().bufferedReader().forEachLine { lines += Json.parseToJsonElement(it).jsonObject } }
            }
            val out = phone.getOutputStream().bufferedWriter()
            fun send(line: String) { out.write(line + "\n"); out.flush() }
            fun next(type: String, test: (JsonObject) -> Boolean = { true }): JsonObject {
                var found: JsonObject? = null
                rule.waitUntil(10_000) {
                    shadowOf(Looper.getMainLooper()).idle()
                    while (found == null) { val m = lines.poll() ?: break; if (m["t"]?.jsonPrimitive?.content == type && test(m)) found = m }
                    found != null
                }
                return found!!
            }
            next("hello")
            val state = next("state") { it["playback"]?.jsonObject?.get("subtitles")?.jsonArray?.isNotEmpty() == true }
            next("tick")
            send("""{"t":"pause"}""")
            rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); !player().playWhenReady }
            send("""{"t":"play"}""")
            rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); player().playWhenReady }
            send("""{"t":"seek","positionMs":42000}""")
            // The stand-in's media plays on from there.
            rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); player().currentPosition in 42_000L..45_000L }
            val subtitle = state["playback"]!!.jsonObject["subtitles"]!!.jsonArray.last().jsonObject["id"]!!.jsonPrimitive.content
            send("""{"t":"pickSubtitle","id":"$subtitle"}""")
            rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); facade()!!.trackController.subtitleViewModel.state.value.selectedTrack?.id == subtitle }
            // The pick is stored on the title's library item; the item is dropped again, as the store outlives the test.
            rule.waitUntil(5_000) { runBlocking { container.libraryRepository.getItem("tt9900001") }?.subtitleTrackOverrides?.isNotEmpty() == true }
            runBlocking {
                container.libraryRepository.removeItemLocally(profileId, "tt9900001")
                container.libraryRepository.removeDirtyItems(profileId, setOf("tt9900001"))
            }
        }
    }

    /** With "Match frame rate" on, the player's video format reports [fps] while the display offers [rates] (Hz). */
    private fun playWithFrameRate(fps: Float, vararg rates: Float): Pair<android.app.Activity, List<Display.Mode>> {
        runBlocking { container.userSettingsRepository.setMatchFrameRate(true) }
        val display = ShadowDisplay.getDefaultDisplay()
        val current = display.mode
        val modes = listOf(current) + rates.mapIndexed { i, hz -> Display.Mode(current.modeId + 1 + i, current.physicalWidth, current.physicalHeight, hz) }
        ShadowDisplayManager.setSupportedModes(display.displayId, *modes.toTypedArray())
        openPlayer()
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it.startsWith("/media/") } }
        val player = onScreen()!!.session.player.value!!
        // The stand-in's media is no real video, so the format event the video renderer raises is raised here.
        rule.runOnIdle {
            player.analyticsCollector.onVideoInputFormatChanged(
                Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(1920).setHeight(1080).setFrameRate(fps).build(), null,
            )
        }
        rule.waitForIdle()
        return hostActivity to modes
    }

    @Test
    fun matchFrameRateSwitchesTheDisplayToAMatchingMode() {
        val (activity, modes) = playWithFrameRate(23.976f, 50f, 48f, 119.88f)
        // 48 Hz is the lowest whole multiple of 23.976 among the same-resolution modes.
        rule.waitUntil(5_000) { activity.window.attributes.preferredDisplayModeId == modes.single { it.refreshRate == 48f }.modeId }
    }

    @Test
    fun matchFrameRateWithNoModeOnOfferLeavesTheDisplayAndPlaybackGoesOn() {
        val (activity, _) = playWithFrameRate(23.976f, 50f)
        assertEquals(0, activity.window.attributes.preferredDisplayModeId)
        assertTrue(onScreen()!!.session.player.value!!.playWhenReady)
    }

    @Test
    fun streamsThatAllFailShowTheirErrorThenNoStreams() {
        // The stand-in's media for this title answers HTTP 404.
        openPlayer("tt9900006", "The Missing Reel")
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Stream not found (HTTP 404).", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.waitUntil(20_000) { rule.onAllNodesWithText("No streams found.").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun externalStreamRunsItsAddonAction() {
        openPlayer("tt9900005", "Paper Comets")
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it.startsWith("/media/") } }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.onNodeWithText("Streams").performClick()
        // The menu opens on the playing stream (once its rows are in); the external one is two rows down.
        waitForFocus("Paper Comets 1080p", substring = true)
        repeat(2) { press(Key.DirectionDown) }
        waitForFocus("Paper Comets on your phone", substring = true)
        press(Key.DirectionCenter)
        rule.waitUntil(10_000) { "/action/tt9900005" in standIns.addon.requestedPaths }
        rule.waitUntil(5_000) { rule.onAllNodesWithText("This add-on can't play this title.").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Close").performClick()
        // The player stays open under the closed dialog.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("This add-on can't play this title.").fetchSemanticsNodes().isEmpty() }
        assertTrue(appViewModel.isPlayerActive)
    }

    /** The video frame of the player on screen. */
    private fun videoFrame(): AspectRatioFrameLayout {
        fun find(v: android.view.View): AspectRatioFrameLayout? = v as? AspectRatioFrameLayout
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(hostActivity.window.decorView)!!
    }

    @Test
    fun zoomButtonStepsTheVideosResizeMode() {
        openPlayer()
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it.startsWith("/media/") } }
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, videoFrame().resizeMode)
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        // The frame takes a new mode in its view update, which Compose posts to the main looper: the test turns the
        // looper until the mode has changed, then checks it is the next one.
        fun clickZoom() {
            val before = videoFrame().resizeMode
            rule.onNodeWithText("Zoom").performClick()
            rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); videoFrame().resizeMode != before }
        }
        clickZoom()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, videoFrame().resizeMode)
        clickZoom()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, videoFrame().resizeMode)
    }

    @Test
    fun aMenuClosedByBackGivesTheControlsFocusAgain() {
        openPlayer()
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it.startsWith("/media/") } }
        // Centre pauses and shows the controls; Audio opens its menu, Back closes it: the D-pad is on the buttons again.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.onNodeWithText("Audio").performClick()
        rule.onNodeWithText("Tracks").assertExists()
        rule.runOnUiThread { (hostActivity as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(5_000) { rule.onAllNodes(isFocused() and hasText("Play/Pause")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aSkipPromptClosedByBackGivesTheControlsFocusAgain() {
        playGlasshouseFromItsFirstEpisode()
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); (onScreen()?.session?.player?.value?.duration ?: 0L) > 0L }
        // Centre pauses and shows the controls; in S1E1's intro (from 35 s) the Skip intro prompt takes the focus, Back on
        // it closes it: the D-pad is on the buttons again.
        press(Key.DirectionCenter)
        waitForFocus("Play/Pause")
        rule.runOnUiThread { onScreen()!!.session.player.value!!.seekTo(40_000) }
        waitForFocus("Skip intro")
        press(Key.Back)
        waitForFocus("Play/Pause")
        runBlocking {
            container.libraryRepository.removeItemLocally(profileId, "tt9900101")
            container.libraryRepository.removeDirtyItems(profileId, setOf("tt9900101"))
        }
    }

    @Test
    fun zoomModeIsRememberedForTheTitle() {
        // A subtitle pick puts the title in the library, which keeps the zoom mode.
        playAndPickTheFirstAddonSubtitle()
        rule.waitUntil(5_000) { runBlocking { container.libraryRepository.getItem("tt9900001") } != null }
        rule.onNodeWithText("Zoom").performClick()
        rule.waitUntil(5_000) { runBlocking { container.libraryRepository.getItem("tt9900001") }?.videoScaleMode == "zoom" }
        // Played again, the title opens zoomed.
        rule.runOnUiThread { navController.popBackStack() }
        rule.waitUntil(5_000) { onScreen() == null }
        openPlayerAgain()
        rule.waitUntil(10_000) { onScreen() != null && runCatching { videoFrame().resizeMode }.getOrNull() == AspectRatioFrameLayout.RESIZE_MODE_ZOOM }
        runBlocking {
            container.libraryRepository.removeItemLocally(profileId, "tt9900001")
            container.libraryRepository.removeDirtyItems(profileId, setOf("tt9900001"))
        }
    }

    private fun openPlayerAgain() = rule.runOnUiThread {
        _state = PlayerLaunchState(title = "The Lantern Keeper", contentType = "movie", contentId = "tt9900001", url = "_autoplay_", autoplayMode = true)
        navController.navigate(playerRoute("", "The Lantern Keeper"))
    }

    /** Opens the player and, once the add-on's media and subtitle tracks are in, picks the first add-on track. */
    private fun playAndPickTheFirstAddonSubtitle() {
        openPlayer()
        rule.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idle()
            onScreen()?.session?.autoplayUrl?.contains("/media/") == true && subtitles().availableTracks.isNotEmpty()
        }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        // A moment passes, as for a user, before the pick: the save of the pause (centre paused) lands first, as both
        // store the whole library item.
        repeat(5) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle() }
        rule.onNodeWithText("Subtitles").performClick()
        // Up to Off (the playing stream may have brought the preferred language's track already), down to the
        // add-ons' tracks, into the list, pick the first.
        listOf(Key.DirectionUp, Key.DirectionUp, Key.DirectionDown, Key.DirectionDown, Key.DirectionCenter, Key.DirectionCenter).forEach {
            rule.onRoot().performKeyInput { pressKey(it) }
        }
    }

    private fun subtitles() = onScreen()!!.trackController.subtitleViewModel.state.value

    @Test
    fun subtitleTimingMovesAnAddonTracksOffset() {
        playAndPickTheFirstAddonSubtitle()
        rule.waitUntil(5_000) { subtitles().isExternalTrack() }
        rule.onNodeWithText("Later").performClick()
        rule.onNodeWithText("Later").performClick()
        rule.waitUntil(5_000) { subtitles().offsetMs == 500L }
        rule.onNodeWithText("Subtitle timing +0.50 s").assertExists()
        rule.onNodeWithText("Reset timing").performClick()
        rule.waitUntil(5_000) { subtitles().offsetMs == 0L }
        // The pick is stored on the title's library item, which would outlive the test.
        rule.waitUntil(5_000) { runBlocking { container.libraryRepository.getItem("tt9900001") }?.subtitleTrackOverrides?.isNotEmpty() == true }
        runBlocking {
            container.libraryRepository.removeItemLocally(profileId, "tt9900001")
            container.libraryRepository.removeDirtyItems(profileId, setOf("tt9900001"))
        }
    }

    /** Opens the player on Glasshouse's first episode with the series' videos, as its details page leaves it; returns them. */
    private fun playGlasshouseFromItsFirstEpisode(): List<Video> {
        val videos = runBlocking { container.metaRepository.getMeta("series", "tt9900101") }.getOrThrow().meta!!.videos.orEmpty()
        _state = PlayerLaunchState(
            title = "Glasshouse", contentType = "series", contentId = videos[0].id, parentId = "tt9900101",
            url = "_autoplay_", autoplayMode = true, videos = videos,
        )
        openRoute(playerRoute("", "Glasshouse"))
        return videos
    }

    @Test
    fun episodesButtonOpensTheDrawerAndPlaysThePickedEpisode() {
        val videos = playGlasshouseFromItsFirstEpisode()
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it.startsWith("/media/") } }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.onNodeWithText("Episodes").performClick()
        // The drawer opens on the playing episode; right moves to the next one, centre plays it.
        rule.waitForIdle()
        listOf(Key.DirectionRight, Key.DirectionCenter).forEach { rule.onRoot().performKeyInput { pressKey(it) } }
        rule.waitUntil(10_000) { onScreen()?.session?.launchState?.contentId == videos[1].id }
        rule.waitUntil(20_000) {
            standIns.addon.requestedPaths.any { java.net.URLDecoder.decode(it, "UTF-8") == "/stream/series/${videos[1].id}.json" }
        }
        // Progress the switch may have stored for the series is dropped, as the store outlives the test.
        runBlocking {
            container.libraryRepository.removeItemLocally(profileId, "tt9900101")
            container.libraryRepository.removeDirtyItems(profileId, setOf("tt9900101"))
        }
    }

    @Test
    fun nextEpisodeLeavesTheSeriesOnThePlayedEpisodes() {
        val videos = playGlasshouseFromItsFirstEpisode()
        // S1E1 has loaded (its length is known), so leaving it saves its progress.
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); (onScreen()?.session?.player?.value?.duration ?: 0L) > 0L }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.onNodeWithText("Next episode").performClick()
        val second = "/media/${java.net.URLEncoder.encode(videos[1].id, "UTF-8")}/1080p.mp4"
        rule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            onScreen()?.session?.player?.value?.currentMediaItem?.localConfiguration?.uri?.encodedPath == second
        }
        // The progress saved for S1E1 reaches continue watching, whose pass leaves a series in progress where it is.
        repeat(20) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)) }
        val current = runBlocking { container.libraryRepository.getItem("tt9900101") }?.currentVideoId
        runBlocking {
            container.libraryRepository.removeItemLocally(profileId, "tt9900101")
            container.libraryRepository.removeDirtyItems(profileId, setOf("tt9900101"))
        }
        assertTrue("current episode $current", current in videos.take(2).map { it.id })
    }

    @Test
    fun playWithoutAutoplayOffersTheStreamsAndPlaysThePickedOne() {
        // Autoplay first stream off (Settings > Playback): the player offers the title's streams.
        val profile = newProfile("Ana")
        runBlocking { container.userSettingsRepository.updateProfileSettings(profile.id) { it.copy(autoplayFirstStream = false) } }
        _state = PlayerLaunchState(title = "The Lantern Keeper", contentType = "movie", contentId = "tt9900001", url = "_autoplay_", autoplayMode = true)
        openRoute(playerRoute("", "The Lantern Keeper"), profile)
        rule.waitUntil(20_000) { rule.onAllNodesWithText("The Lantern Keeper 720p", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // The list opens on the first stream; down to the second, centre plays it.
        rule.waitUntil(5_000) { rule.onAllNodes(isFocused() and hasText("1080p", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        listOf(Key.DirectionDown, Key.DirectionCenter).forEach { rule.onRoot().performKeyInput { pressKey(it) } }
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it == "/media/tt9900001/720p.mp4" } }
    }

    @Test
    fun nextEpisodeWithoutAutoplayOffersTheNextEpisodesStreams() {
        val videos = playGlasshouseFromItsFirstEpisode()
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); (onScreen()?.session?.player?.value?.duration ?: 0L) > 0L }
        // Autoplay first stream off (Settings > Playback, which marks the edit for the next push, so a sync keeps it):
        // Next episode offers the next episode's streams.
        runBlocking { container.userSettingsRepository.updateProfileSettings(profileId, markDirty = true) { it.copy(autoplayFirstStream = false) } }
        waitForSettings { !it.autoplayFirstStream }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.onNodeWithText("Next episode").performClick()
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Glasshouse 720p", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(videos[1].id, onScreen()!!.episodeFlow.pendingEpisodePicker.value?.targetVideo?.id)
        runBlocking {
            container.libraryRepository.removeItemLocally(profileId, "tt9900101")
            container.libraryRepository.removeDirtyItems(profileId, setOf("tt9900101"))
            // The store outlives this test's Application: the next test starts with nothing to push.
            container.userSettingsRepository.setSettingsDirty(false)
        }
    }

    @Test
    fun infoPanelListsTheCastAndAPersonOpensTheirPage() {
        // The title's launch state as its details page leaves it, with the meta's credits.
        val meta = runBlocking { container.metaRepository.getMeta("movie", "tt9900001") }.getOrThrow().meta!!
        _state = PlayerLaunchState(
            title = "The Lantern Keeper", contentType = "movie", contentId = "tt9900001", url = "_autoplay_", autoplayMode = true,
            creditsCast = meta.creditsCast, creditsCrew = meta.creditsCrew,
        )
        openRoute(playerRoute("", "The Lantern Keeper"))
        rule.waitUntil(20_000) { standIns.addon.requestedPaths.any { it.startsWith("/media/") } }
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.onNodeWithText("Info").performClick()
        // Focus enters on the first cast card.
        rule.onNodeWithText("Mara Lindqvist").assertExists()
        rule.waitForIdle()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.waitUntil(5_000) { navController.currentBackStackEntry?.arguments?.getString("personId") == "501" }
    }
}
