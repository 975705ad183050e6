package app.selvivia.androidtv.ui

import android.content.Intent
import android.os.Looper
import android.view.InputDevice
import java.time.Duration
import androidx.annotation.StringRes
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import app.selvivia.androidtv.MainActivity
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.hasStreamAddon
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.stubs.BackendStandIn
import app.selvivia.androidtv.stubs.StandIns
import kotlinx.coroutines.flow.first
import app.selvivia.androidtv.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start chain through MainActivity against the stand-ins: splash, picker, wizard, registration. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartChainTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val standIns = StandIns().start()
    private val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
    private var scenario: ActivityScenario<MainActivity>? = null

    // Every test starts as a new device.
    @Before fun network() = startAsNewDevice(app)

    @After fun close() {
        scenario?.close()
        runCatching { standIns.close() }
    }

    private fun text(@StringRes id: Int) = app.getString(id)

    private fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    private fun await(@StringRes id: Int): SemanticsNodeInteraction {
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text(id))).fetchSemanticsNodes().isNotEmpty() }
        return rule.onNode(hasText(text(id)))
    }

    @Test
    fun splashThenPickerWithoutActiveProfile() {
        rule.mainClock.autoAdvance = false
        launch()
        rule.mainClock.advanceTimeByFrame()
        rule.onNode(hasText(text(R.string.app_name))).assertExists()
        rule.onNode(hasText(text(R.string.whos_watching_title))).assertDoesNotExist()
        rule.mainClock.autoAdvance = true
        await(R.string.whos_watching_title)
        await(R.string.startup_add_profile)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the rail's frosted glass
    fun showSplashOffGivesTheNextStartThePlainGate() {
        anotherDevicesProfileIsAddedByItsKeyAndOpensHomeWithItsLibrary()
        // Left from the board's first card opens the rail: Settings, Interface, the toggle.
        val cards = hasAnyChild(hasContentDescription("The Lantern Keeper")) and SemanticsMatcher.keyIsDefined(SemanticsActions.RequestFocus)
        rule.waitUntil(15_000) { rule.onAllNodes(cards).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(cards)[0].requestFocus().performKeyInput { pressKey(Key.DirectionLeft) }
        await(R.string.nav_settings).performClick()
        await(R.string.settings_interface).performClick()
        await(R.string.settings_show_splash_on_start).performClick()
        rule.waitUntil(15_000) { runBlocking { app.container.userSettingsRepository.activeProfile.first() }?.settings?.showSplashOnStart == false }
        // The next start on the same app data: the Application is made again, then the activity.
        scenario!!.close()
        app.onTerminate()
        app.onCreate()
        SelviViaApplication.shouldShowSplash = true
        rule.mainClock.autoAdvance = false
        launch()
        rule.mainClock.advanceTimeByFrame()
        rule.onNode(hasText(text(R.string.app_name))).assertDoesNotExist()
        rule.mainClock.autoAdvance = true
    }

    private fun pressPin(pin: String) = pin.forEach { d ->
        rule.waitUntil(15_000) { rule.onAllNodes(hasContentDescription("pin_key_$d")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasContentDescription("pin_key_$d")).performClick()
    }

    /** "Add profile" and the wizard, as a user runs it: [name], the first avatar and colour, [pin] or none, no e-mail. */
    private fun runWizard(name: String, pin: String?) {
        await(R.string.startup_add_profile).performClick()
        await(R.string.profiles_new).performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput(name)
        await(R.string.profile_wizard_continue).performClick()
        // Avatar: the first face of the first row ("initial") has focus; Enter picks it.
        await(R.string.profile_wizard_avatar_title)
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionCenter) }
        // Colour: the first swatch has focus.
        await(R.string.profile_wizard_color_title)
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(isFocused()).performClick()
        // Content filters: Continue goes on with the defaults once they are loaded from the
        // backend; until then a press does nothing.
        await(R.string.profile_wizard_filters_enable)
        rule.waitUntil(15_000) {
            rule.onAllNodes(hasText(text(R.string.profile_wizard_filters_enable))).fetchSemanticsNodes().forEach { _ ->
                rule.onNode(hasText(text(R.string.profile_wizard_continue))).performClick()
            }
            rule.onAllNodes(hasText(text(R.string.profile_wizard_pin_set))).fetchSemanticsNodes().isNotEmpty()
        }
        if (pin == null) {
            rule.onNode(hasText(text(R.string.profile_wizard_continue))).performClick()
        } else {
            // The PIN, then its confirmation.
            rule.onNode(hasText(text(R.string.profile_wizard_pin_set))).performClick()
            pressPin(pin)
            await(R.string.profile_wizard_pin_confirm_body)
            pressPin(pin)
        }
        await(R.string.profile_wizard_email_add)
        rule.onNode(hasText(text(R.string.profile_wizard_continue))).performClick()
        await(R.string.profile_wizard_finish).performClick()
    }

    @Test
    fun wizardCreatesTheActiveProfileWithItsAccountAndAddons() {
        launch()
        runWizard("  Kid ", null)
        val repository = app.container.userSettingsRepository
        rule.waitUntil(15_000) { runBlocking { repository.activeProfile.first() } != null }
        val active = runBlocking { repository.activeProfile.first() }!!
        assertEquals("Kid", active.name)
        assertEquals("initial", active.avatarKey)
        // The backend knows the new key (a poll finds it) and the profile streams from the default add-on.
        assertTrue(active.hasStreamAddon)
        assertEquals("Kid", synchronized(standIns.backend) { standIns.backend.accounts[active.profileKey]?.profile?.get("name")?.jsonPrimitive?.content })
    }

    @Test
    fun wizardWithPinAsksForItAndRefusesAWrongOne() {
        launch()
        runWizard("Bob", "1234")
        // The new profile opens at once; when the app comes back from the background it asks for the PIN.
        rule.waitUntil(15_000) {
            var ready = false
            scenario!!.onActivity { ready = it.onBackPressedDispatcher.hasEnabledCallbacks() }
            ready && rule.onAllNodes(hasText(text(R.string.whos_watching_title))).fetchSemanticsNodes().isEmpty()
        }
        scenario!!.moveToState(Lifecycle.State.CREATED)
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        await(R.string.pin_enter_title)
        pressPin("9999")
        await(R.string.pin_incorrect)
        pressPin("1234")
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text(R.string.pin_enter_title))).fetchSemanticsNodes().isEmpty() }
        rule.onNode(hasText(text(R.string.whos_watching_title))).assertDoesNotExist()
        val key = runBlocking { app.container.userSettingsRepository.activeProfile.first() }!!.profileKey
        assertEquals("1234", synchronized(standIns.backend) { standIns.backend.accounts[key]!!.pin })
    }

    @Test
    fun aStopWhileThePinIsAskedKeepsAskingForIt() {
        newProfile("Ivo", pin = "1234")
        launch()
        await(R.string.pin_enter_title)
        // Back from the background with the PIN not yet entered: the dialog is still there and takes the PIN.
        scenario!!.moveToState(Lifecycle.State.CREATED)
        scenario!!.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
        rule.onNode(hasText(text(R.string.pin_enter_title))).assertExists()
        pressPin("1234")
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text(R.string.pin_enter_title))).fetchSemanticsNodes().isEmpty() }
    }

    private fun openKeyEntry() {
        launch()
        await(R.string.startup_add_profile).performClick()
        await(R.string.profiles_import_title).performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun anotherDevicesProfileIsAddedByItsKeyAndOpensHomeWithItsLibrary() {
        openKeyEntry()
        // Typed keys are lower-cased; six characters are sent at once.
        rule.onNode(hasSetTextAction()).performTextInput(BackendStandIn.OTHER_DEVICE_KEY.uppercase())
        // The profile has no avatar yet: face, then colour.
        // The profile is stored at once; its tile behind the dialog keeps the activity's focus.
        await(R.string.avatar_choose_avatar)
        val inDialog = isFocused() and hasAnyAncestor(isDialog())
        rule.waitUntil(15_000) { rule.onAllNodes(inDialog).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(inDialog).performKeyInput { pressKey(Key.DirectionCenter) }
        await(R.string.avatar_choose_color)
        rule.waitUntil(15_000) { rule.onAllNodes(inDialog).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(inDialog).performClick()

        val repository = app.container.userSettingsRepository
        rule.waitUntil(15_000) { runBlocking { repository.activeProfile.first() }?.profileKey == BackendStandIn.OTHER_DEVICE_KEY }
        rule.waitUntil(15_000) { runBlocking { repository.activeProfile.first() }!!.avatarKey == "initial" }
        assertEquals("Mira", runBlocking { repository.activeProfile.first() }!!.name)
        val library = app.container.libraryRepository
        rule.waitUntil(15_000) {
            runBlocking { library.getAllItemsForProfile(BackendStandIn.OTHER_DEVICE_KEY) }.map { it.imdbId }.toSet() == setOf("tt9900001", "tt9900002")
        }
        // Home, with the title it was watching on the other device.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Continue Watching")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText(text(R.string.whos_watching_title))).assertDoesNotExist()
    }

    /** From home after the import: Enter on the Continue Watching card; the player's position on the title's first stream. */
    private fun resumeTheContinueWatchingCard(): Long {
        // The board's first card: the title in Continue Watching.
        val cards = hasAnyChild(hasContentDescription("The Lantern Keeper")) and SemanticsMatcher.keyIsDefined(SemanticsActions.RequestFocus)
        rule.waitUntil(15_000) { rule.onAllNodes(cards).fetchSemanticsNodes().isNotEmpty() }
        val card = rule.onAllNodes(cards)[0]
        card.requestFocus()
        // "Autoplay from Continue Watching" is on by default: Enter on the card resumes where the other device stopped.
        card.performKeyInput { pressKey(Key.DirectionCenter) }
        var position = -1L
        rule.waitUntil(20_000) {
            val player = app.container.remoteServer.playback.value?.session?.player?.value
            player?.currentMediaItem?.localConfiguration?.uri?.path == "/media/tt9900001/1080p.mp4" && run { position = player.currentPosition; true }
        }
        return position
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sidebar's frosted glass draws the screen into a bitmap
    fun heldPosterOnHomeOpensItsMenuAndNotTheSidebar() {
        anotherDevicesProfileIsAddedByItsKeyAndOpensHomeWithItsLibrary()
        focusHomeCard("Quiet Harbour")
        // Select held as a remote holds it: down, past the long-press time the first repeat marked long press, then up.
        select(android.view.KeyEvent.ACTION_DOWN)
        rule.mainClock.advanceTimeBy(600)
        select(android.view.KeyEvent.ACTION_DOWN, 1, android.view.KeyEvent.FLAG_LONG_PRESS)
        select(android.view.KeyEvent.ACTION_UP)
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Add to watchlist")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText(text(R.string.nav_search))).assertDoesNotExist()
    }

    /** The board may still move its first focus while its rows load: the titled card is asked again until it holds focus. */
    private fun focusHomeCard(title: String) {
        val card = hasAnyChild(hasContentDescription(title)) and SemanticsMatcher.keyIsDefined(SemanticsActions.RequestFocus)
        rule.waitUntil(15_000) { rule.onAllNodes(card).fetchSemanticsNodes().isNotEmpty() }
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused() and card).fetchSemanticsNodes().isNotEmpty().also { if (!it) rule.onAllNodes(card)[0].requestFocus() } }
    }

    /** Select through MainActivity as a remote sends it. */
    private fun select(action: Int, repeat: Int = 0, flags: Int = 0) = scenario!!.onActivity {
        it.dispatchKeyEvent(android.view.KeyEvent(0, 0, action, android.view.KeyEvent.KEYCODE_DPAD_CENTER, repeat, 0, -1, 0, flags, InputDevice.SOURCE_DPAD))
    }

    @Test
    fun heldContinueWatchingCardOpensItsDetailsAndPlaysNothing() {
        anotherDevicesProfileIsAddedByItsKeyAndOpensHomeWithItsLibrary()
        focusHomeCard("The Lantern Keeper")
        // Held: the long press opens the details page, Resume focused, while the key is still down; its repeat and release land there.
        select(android.view.KeyEvent.ACTION_DOWN)
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused() and hasText("Resume", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        select(android.view.KeyEvent.ACTION_DOWN, 1, android.view.KeyEvent.FLAG_LONG_PRESS)
        select(android.view.KeyEvent.ACTION_UP)
        val played = runCatching { rule.waitUntil(5_000) { app.container.remoteServer.playback.value?.session?.player?.value != null } }.isSuccess
        assertTrue("the hold's release played the title", !played)
    }

    @Test
    fun continueWatchingCardResumesItsTitleOverItsDetails() {
        anotherDevicesProfileIsAddedByItsKeyAndOpensHomeWithItsLibrary()
        assertEquals(37 * 60_000L + 20_000L, resumeTheContinueWatchingCard())
        // Back leaves the player for the title's details page.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused() and hasText("Resume", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The library store outlives the test: the title's progress is dropped for the next import.
        runBlocking {
            app.container.libraryRepository.removeItemLocally(BackendStandIn.OTHER_DEVICE_KEY, "tt9900001")
            app.container.libraryRepository.removeDirtyItems(BackendStandIn.OTHER_DEVICE_KEY, setOf("tt9900001"))
        }
    }

    @Test
    fun theActivityStoppedWhileATitlePlaysSavesItsPosition() {
        anotherDevicesProfileIsAddedByItsKeyAndOpensHomeWithItsLibrary()
        assertEquals(2240_000L, resumeTheContinueWatchingCard())
        val player = app.container.remoteServer.playback.value!!.session.player.value!!
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); player.currentPosition >= 2300_000L }
        scenario!!.moveToState(Lifecycle.State.CREATED)
        val library = app.container.libraryRepository
        rule.waitUntil(20_000) { runBlocking { library.getItem("tt9900001") }!!.timeOffset >= 2300L }
        runBlocking {
            library.removeItemLocally(BackendStandIn.OTHER_DEVICE_KEY, "tt9900001")
            library.removeDirtyItems(BackendStandIn.OTHER_DEVICE_KEY, setOf("tt9900001"))
        }
    }

    @Test
    fun aProfileRemovedHereIsAddedAgainByItsKeyAndBecomesTheActiveOne() {
        anotherDevicesProfileIsAddedByItsKeyAndOpensHomeWithItsLibrary()
        // Settings → Profile → Remove takes the last profile off this device: the picker is back.
        scenario!!.onActivity { ViewModelProvider(it)[AppViewModel::class.java].deleteProfile(BackendStandIn.OTHER_DEVICE_KEY) }
        await(R.string.startup_add_profile).performClick()
        await(R.string.profiles_import_title).performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput(BackendStandIn.OTHER_DEVICE_KEY)
        // It has its avatar now, so it is chosen at once, and the rail has its screens again.
        rule.waitUntil(15_000) { runBlocking { app.container.userSettingsRepository.activeProfileId.first() } == BackendStandIn.OTHER_DEVICE_KEY }
        rule.waitUntil(15_000) { runBlocking { app.container.catalogRepository.screens.first() }.isNotEmpty() }
    }

    @Test
    fun removingTheActiveProfileOpensTheOneThatStaysAfterItsPin() {
        val ivo = newProfile("Ivo", pin = "1234", active = false)
        val mira = newProfile("Mira")
        launch()
        rule.waitUntil(15_000) {
            var ready = false
            scenario!!.onActivity { ready = it.onBackPressedDispatcher.hasEnabledCallbacks() }
            ready && rule.onAllNodes(hasText(text(R.string.whos_watching_title))).fetchSemanticsNodes().isEmpty()
        }
        // Settings → Profile → Remove: the profile that stays asks its PIN, then is the active one with its screens.
        scenario!!.onActivity { ViewModelProvider(it)[AppViewModel::class.java].deleteProfile(mira.id) }
        await(R.string.pin_enter_title)
        pressPin("1234")
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text(R.string.pin_enter_title))).fetchSemanticsNodes().isEmpty() }
        assertEquals(ivo.id, runBlocking { app.container.userSettingsRepository.activeProfileId.first() })
        rule.waitUntil(20_000) { runBlocking { app.container.catalogRepository.screens.first() }.isNotEmpty() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sidebar's frosted glass draws the screen into a bitmap
    fun theRailsAvatarOpensThePickerAgainAfterASwitchThroughAPin() {
        val ivo = newProfile("Ivo", pin = "1234", active = false)
        newProfile("Mira")
        launch()
        // The rail's avatar (the active profile's initial) opens the picker.
        fun openPickerFromRail(initial: String) {
            rule.waitUntil(15_000) { rule.onAllNodes(hasText(initial)).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(hasText(initial)).performClick()
            await(R.string.whos_watching_title)
        }
        openPickerFromRail("M")
        rule.onNode(hasText("Ivo")).performClick()
        pressPin("1234")
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text(R.string.whos_watching_title))).fetchSemanticsNodes().isEmpty() }
        // The picker closes as Ivo is picked; the view model stores him as the active profile after (on IO).
        rule.waitUntil(15_000) { runBlocking { app.container.userSettingsRepository.activeProfileId.first() } == ivo.id }
        openPickerFromRail("I")
        // Left from the tiles goes to the rail; Right from it comes back to the tiles (Down: a tile's Edit profile).
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused() and hasText("Ivo")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionLeft) }
        await(R.string.nav_home)
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionRight) }
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionDown) }
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused() and hasText(text(R.string.profile_edit))).fetchSemanticsNodes().isNotEmpty() }
        // Ivo's editor: Remove PIN takes its own row away, and focus goes to the name field, not to the rail.
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionCenter) }
        await(R.string.edit_profile_pin_remove).requestFocus().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.waitUntil(15_000) { runBlocking { app.container.userSettingsRepository.profiles.first() }.none { it.hasPinSet } }
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused() and hasSetTextAction() and hasText("Ivo")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun keysOfTheWrongLengthOrUnknownAreRefused() {
        openKeyEntry()
        val field = rule.onNode(hasSetTextAction())
        // A key of another length is not sent, not even with the keyboard's action key: the entry
        // stays as typed and no fetch starts (a sent key shows the spinner in the same frame).
        field.performTextInput("abc")
        field.performImeAction()
        field.performTextInput("defgh")
        field.performImeAction()
        field.assertTextEquals("abcdefgh")
        rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertCountEquals(0)
        rule.onAllNodes(hasText("HTTP", substring = true)).assertCountEquals(0)
        // An unknown key of six is refused by the backend with its message; the entry is emptied.
        field.performTextClearance()
        field.performTextInput("zzzzzz")
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("HTTP 404: Profile not found")).fetchSemanticsNodes().isNotEmpty() }
        field.assertTextEquals("")
        assertTrue(runBlocking { app.container.userSettingsRepository.profiles.first() }.isEmpty())
    }

    @Test
    fun aLockedProfileOnThePickerTakesItsPinOrItsKeyToRemoveThePin() {
        newProfile("Ana", pin = "1234", key = "ana123", active = false)
        newProfile("Bo", key = "bo1234", active = false)
        // "Who's watching?" opens the picker at start.
        runBlocking { app.container.userSettingsRepository.setShowWhosWatching(true) }
        try {
            pickLockedProfile()
        } finally {
            runBlocking { app.container.userSettingsRepository.setShowWhosWatching(false) }
        }
    }

    private fun pickLockedProfile() {
        val repository = app.container.userSettingsRepository
        launch()
        await(R.string.whos_watching_title)
        // The picker's tiles come with the stored profiles, which may follow its title.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Ana")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Ana")).performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Enter the 4-digit PIN for Ana")).fetchSemanticsNodes().isNotEmpty() }
        "1111".forEach { rule.onNodeWithContentDescription("pin_key_$it").performClick() }
        await(R.string.pin_incorrect)
        assertEquals(null, runBlocking { repository.activeProfileId.first() })

        // Reset PIN: a key that is not the profile's is refused; its own key removes the PIN and opens it.
        await(R.string.pin_reset_button).performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("bo1234")
        await(R.string.pin_reset_key_mismatch)
        rule.onNode(hasSetTextAction()).performTextInput("ANA123")
        rule.waitUntil(15_000) { runBlocking { repository.activeProfileId.first() } == "ana123" }
        assertEquals(null, standIns.backend.accounts["ana123"]!!.pin)
    }

    @Test
    fun backOnHomeAsksToExitWhenTheProfileSaysSo() {
        // A new profile asks before the app exits.
        newProfile("Ana")
        launch()
        // The shell's Back handler is registered once home is on screen.
        rule.waitUntil(15_000) {
            var ready = false
            scenario!!.onActivity { ready = it.onBackPressedDispatcher.hasEnabledCallbacks() }
            ready && rule.onAllNodes(hasText(text(R.string.whos_watching_title))).fetchSemanticsNodes().isEmpty()
        }
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        await(R.string.exit_confirm_title)
        rule.onNode(hasText(text(R.string.action_exit))).performClick()
        rule.waitForIdle()
        var finishing = false
        scenario!!.onActivity { finishing = it.isFinishing }
        assertTrue(finishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sidebar's frosted glass draws the screen into a bitmap
    fun backOnHomeOpensTheSidebarWhichMovesToSearch() {
        val bea = newProfile("Bea")
        // Back on home opens the sidebar once the exit question is switched off (as the settings screen does: the value, then the dirty mark).
        runBlocking {
            app.container.userSettingsRepository.updateProfileSettings(bea.id) { it.copy(showExitConfirmation = false) }
            app.container.userSettingsRepository.setSettingsDirty(true)
        }
        launch()
        // The rail lists the profile's sidebar screens, which its first sync brings from the backend.
        rule.waitUntil(20_000) { runBlocking { app.container.catalogRepository.screens.first() }.isNotEmpty() }
        rule.waitUntil(15_000) {
            var ready = false
            scenario!!.onActivity { ready = it.onBackPressedDispatcher.hasEnabledCallbacks() }
            ready && rule.onAllNodes(hasText(text(R.string.whos_watching_title))).fetchSemanticsNodes().isEmpty()
        }
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        await(R.string.nav_search).performClick()
        await(R.string.search_trending_today)
    }

    /** After the import (mira42 searches through its addons): rail → Search, "lantern", its second title's details, then Back. */
    private fun openTheSecondLanternTitleFromSearchAndComeBack() {
        anotherDevicesProfileIsAddedByItsKeyAndOpensHomeWithItsLibrary()
        // Left from the board's first card opens the rail.
        val cards = hasAnyChild(hasContentDescription("The Lantern Keeper")) and SemanticsMatcher.keyIsDefined(SemanticsActions.RequestFocus)
        rule.waitUntil(15_000) { rule.onAllNodes(cards).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(cards)[0].requestFocus().performKeyInput { pressKey(Key.DirectionLeft) }
        await(R.string.nav_search).performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionRight) }
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused() and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("lantern")
        val returns = isFocusable() and hasAnyDescendant(hasContentDescription("The Lantern Keeper Returns"))
        rule.waitUntil(15_000) { rule.onAllNodes(returns).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(returns).requestFocus().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused() and hasText("Play")).fetchSemanticsNodes().isNotEmpty() }
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the rail's frosted glass
    fun backFromAnAddonSearchResultsDetailsFocusesThatResult() {
        openTheSecondLanternTitleFromSearchAndComeBack()
        rule.waitUntil(15_000) {
            rule.onAllNodes(isFocused() and hasAnyDescendant(hasContentDescription("The Lantern Keeper Returns"))).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the rail's frosted glass
    fun textTypedAfterComingBackToAddonSearchFollowsTheQuery() {
        openTheSecondLanternTitleFromSearchAndComeBack()
        rule.onNode(hasSetTextAction()).performTextInput("s")
        rule.onNode(hasSetTextAction()).assertTextEquals("lanterns")
    }

    @Test
    fun offeredUpdateIsDownloadedWithItsProgressThenInstalled() {
        standIns.backend.latestVersionCode = Int.MAX_VALUE
        standIns.backend.apkRefusals = 1
        newProfile("Ana")
        launch()
        await(R.string.update_download).performClick()
        // The update server refuses the first download: its message and Retry, which downloads again.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Download failed (HTTP 503)")).fetchSemanticsNodes().isNotEmpty() }
        await(R.string.error_retry).performClick()
        val progress = hasText(app.getString(R.string.update_downloading, 0).substringBefore("0"), substring = true)
        rule.waitUntil(15_000) { rule.onAllNodes(progress).fetchSemanticsNodes().isNotEmpty() }
        await(R.string.update_install).performClick()
        // Without the unknown-sources permission Install opens that setting; with it, the system installer.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(app).nextStartedActivity.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        rule.onNode(hasText(text(R.string.update_install))).performClick()
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        // The remote's Back puts the offer away.
        Espresso.pressBack()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text(R.string.update_install))).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun refusedRegistrationShowsFailureAndRetryGoesOn() {
        val refusing = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(503).setBody("maintenance")
            }
            start()
        }
        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, refusing.url("/").toString().trimEnd('/'))
        launch()
        await(R.string.registration_failed_title)

        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, standIns.backendUrl)
        await(R.string.error_retry).performClick()
        await(R.string.whos_watching_title)
        assertTrue(standIns.backend.devices.isNotEmpty())
        refusing.shutdown()
    }
}
