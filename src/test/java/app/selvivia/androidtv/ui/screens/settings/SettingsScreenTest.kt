/*
 * Exercises the settings route end to end under Robolectric on a TV-sized screen. Pane edits are
 * read back from UserSettingsRepository's flows, pushed with syncAllData and compared with the
 * JSON that the StandIns backend holds for key1. Other tests move focus with D-pad key events sent
 * through the activity. Two of them wrap SettingsScreen in AppShell, one also inside a NavHost
 * with the profiles picker, to follow focus between the rail and the screen. Each test first
 * creates the key1 profile and clears the dirty flag; openSettings counts onBack calls in backs,
 * so tests can tell a back handled inside the screen from one that leaves it.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.ui.test.hasTestTag
import org.robolectric.shadows.InputDeviceBuilder
import org.robolectric.shadows.ShadowInputEvent
import org.robolectric.shadow.api.Shadow
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import android.view.InputDevice
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isSelected
import androidx.test.platform.app.InstrumentationRegistry
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.stubs.obj
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.screens.ProfilesScreen
import app.selvivia.androidtv.ui.shell.AppShell
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.selvivia.androidtv.ui.theme.SelviViaTheme
import kotlinx.coroutines.flow.first
import app.selvivia.androidtv.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The settings route: a pane edits the active profile, which is stored and sent to the stand-in backend. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreenTest {
    /**
     * The activity this rule launches is the one that press and the back-press tests dispatch to.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Started as the test instance is built, before profile() runs; stop() closes it after each
     * test.
     */
    private val standIns = StandIns().start()
    private val app get() = ApplicationProvider.getApplicationContext<SelviViaApplication>()

    @Before fun profile() {
        // Not in runBlocking: nested in it, newProfile would park the main looper that the app's work may need.
        newProfile("Ana", key = "key1")
        // The settings store outlives a test's Application: an earlier test's edit may be pending.
        runBlocking { app.container.userSettingsRepository.setSettingsDirty(false) }
    }

    /**
     * runCatching keeps a failing close from failing the test.
     */
    @After fun stop() { runCatching { standIns.close() } }

    /**
     * JUnit makes a new instance for each test, so the count starts at 0 in every test.
     */
    private var backs = 0

    private fun openSettings(): SettingsViewModel {
        val c = app.container
        val model = SettingsViewModel(app, c.userSettingsRepository, c.backendHttpClient, c.catalogRepository, c.syncService, c.libraryRepository)
        // onBack only counts calls, so a test can assert whether a back press left the screen.
        rule.setContent { SelviViaTheme { SettingsScreen(model, FocusStateViewModel(SavedStateHandle()), onBack = { backs++ }) } }
        // Returns only after the model has the active profile, so the first click finds a loaded
        // pane.
        rule.waitUntil(15_000) { model.activeProfile.value != null }
        return model
    }

    private fun awaitProfile(match: (Profile) -> Boolean): Profile {
        var found: Profile? = null
        rule.waitUntil(15_000) {
            // Re-reads the first value of the active-profile flow on each pass; takeIf leaves null
            // until match accepts it, and the !! below holds because waitUntil returns only after
            // found was set.
            found = runBlocking { app.container.userSettingsRepository.activeProfile.first() }?.takeIf(match)
            found != null
        }
        return found!!
    }

    @Test fun playbackToggleIsStoredAndSyncedToTheBackend() {
        openSettings()
        rule.onNodeWithText("Playback").performClick()
        // The second scrollable list is the pane (the first is the category list).
        rule.onAllNodes(hasScrollToNodeAction())[1].performScrollToNode(hasText("Skip intro"))
        rule.onNodeWithText("Skip intro").performClick()

        assertEquals(false, awaitProfile { !it.settings.skipIntroEnabled }.settings.skipIntroEnabled)
        runBlocking {
            // The sync is started only after the edit is marked dirty; a sync run earlier could
            // send the old settings.
            rule.waitUntil(15_000) { runBlocking { app.container.userSettingsRepository.settingsDirty.first() } == true }
            app.container.syncService.syncAllData("key1")
        }
        // The settings object the backend received inside the profile for key1.
        val sent = standIns.backend.accounts.getValue("key1").profile["settings"]!!.jsonObject
        assertEquals("false", sent["skipIntroEnabled"]!!.jsonPrimitive.content)
        // A completed sync clears the dirty flag.
        assertEquals(false, runBlocking { app.container.userSettingsRepository.settingsDirty.first() })
    }

    @Test fun refreshNowBringsInTheScreensEditedOnTheWeb() {
        openSettings()
        // The profile's configuration, edited on the web: a Decades screen in the sidebar.
        standIns.backend.accounts.getValue("key1").apply {
            // Added straight to the backend's account, so only a refresh can bring it into the
            // app; the wait below looks for its systemKey in the catalog repository's screens.
            screens += obj("id" to 5, "name" to "Decades", "icon" to "clock", "systemKey" to "decades", "hubId" to 2, "hubType" to "decades", "position" to 4)
            touch()
        }
        rule.onNodeWithText("Catalogs").performClick()
        rule.onNodeWithText("Refresh now").performClick()
        rule.waitUntil(15_000) { runBlocking { app.container.catalogRepository.screens.first() }.any { it.systemKey == "decades" } }
    }

    @Test fun addonsPaneRemovesAndInstallsAnAddonOnTheStandIn() {
        openSettings()
        rule.onNodeWithText("Add-ons").performClick()
        // A new profile has the backend's default add-on, the stand-in addon.
        val default = awaitProfile { it.addons.isNotEmpty() }.addons.single()
        rule.onNodeWithText(default.name).performClick()
        rule.onNodeWithText("Remove").performClick()
        awaitProfile { it.addons.isEmpty() }
        // as? JsonArray yields null while addons is absent or not an array, and the check stays
        // false until the backend holds an empty array.
        rule.waitUntil(15_000) { (standIns.backend.accounts.getValue("key1").profile["addons"] as? JsonArray)?.isEmpty() == true }

        rule.onNodeWithTag("addon_url").performTextInput(standIns.addonUrl)
        rule.onNodeWithText("Install add-on").performClick()
        val installed = awaitProfile { it.addons.isNotEmpty() }.addons.single()
        // The entered base address is stored with /manifest.json appended.
        assertEquals("${standIns.addonUrl}/manifest.json", installed.url)
        assertTrue(installed.supportsResource("stream"))
        rule.waitUntil(15_000) { (standIns.backend.accounts.getValue("key1").profile["addons"] as? JsonArray)?.size == 1 }
    }

    @Test fun anAddressWithoutAManifestInstallsNothing() {
        openSettings()
        rule.onNodeWithText("Add-ons").performClick()
        // An address under the addon's base with no manifest behind it.
        rule.onNodeWithTag("addon_url").performTextInput("${standIns.addonUrl}/missing")
        rule.onNodeWithText("Install add-on").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Could not install the add-on. Check the address.")).fetchSemanticsNodes().isNotEmpty() }
        // The profile keeps no add-on whose URL contains the failed path.
        assertTrue(runBlocking { app.container.userSettingsRepository.activeProfile.first() }!!.addons.none { "missing" in it.url })
    }

    @Test fun devicePaneStoresAPreferenceOfThisDevice() {
        openSettings()
        rule.onNodeWithText("Device").performClick()
        rule.onAllNodes(hasScrollToNodeAction())[1].performScrollToNode(hasText("Tunneled playback"))
        rule.onNodeWithText("Tunneled playback").performClick()
        rule.waitUntil(15_000) { runBlocking { app.container.userSettingsRepository.tunneledPlayback.first() } == true }
        // A device preference stays out of the profile, so nothing is marked for the backend.
        assertEquals(false, runBlocking { app.container.userSettingsRepository.settingsDirty.first() })
    }

    @Test fun backLeavesThePaneForTheCategoryListThenTheScreen() {
        openSettings()
        rule.onNodeWithText("Playback").performClick()
        rule.waitForIdle()
        // The first back is handled inside the screen: focus returns to the Playback category, and
        // onBack is not called.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Playback").assertIsFocused()
        assertEquals(0, backs)
        // With the pane closed, the second back reaches onBack.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(1, backs)
    }

    @Test fun rightFromTheRailMovesFocusIntoTheSettings() {
        val c = app.container
        val model = SettingsViewModel(app, c.userSettingsRepository, c.backendHttpClient, c.catalogRepository, c.syncService, c.libraryRepository)
        rule.setContent {
            SelviViaTheme {
                // The shell is given the settings route and a navigation callback that does
                // nothing; its content is the settings screen alone.
                AppShell("settings", {}, Profile("p1", "Ana"), emptyList(), true, false, false) {
                    SettingsScreen(model, FocusStateViewModel(SavedStateHandle()), onBack = {})
                }
            }
        }
        // Focus starts on the first category.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Playback") and isFocused()).fetchSemanticsNodes().isNotEmpty() }
        // Left from the category list opens the rail on Settings; Right leaves it for the screen.
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionLeft) }
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Settings") and isFocused()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionRight) }
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Playback") and isFocused()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun theRailsAvatarOpensThePickerWithFocusOnTheActiveProfile() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val c = app.container
        val model = SettingsViewModel(app, c.userSettingsRepository, c.backendHttpClient, c.catalogRepository, c.syncService, c.libraryRepository)
        // Takes the active profile made in profile(), whatever it holds.
        val ana = awaitProfile { true }
        // As the app joins them: the shell's rail around a NavHost that fades settings out as the picker comes in.
        rule.setContent {
            SelviViaTheme {
                val nav = rememberNavController()
                // Before the back stack has an entry, the route falls back to settings, so the
                // rail marks Settings from the first frame.
                val route = nav.currentBackStackEntryAsState().value?.destination?.route ?: "settings"
                AppShell(route, { nav.navigate(it) }, ana, emptyList(), true, false, false) {
                    NavHost(nav, "settings") {
                        composable("settings") { SettingsScreen(model, FocusStateViewModel(SavedStateHandle()), onBack = {}) }
                        composable("profiles") {
                            // Only the picker's focus is looked at here: its callbacks do nothing.
                            ProfilesScreen(
                                listOf(ana), ana.id, {}, { Result.success(ana) }, { error("unused") }, { Result.success(ana) },
                                {}, {}, {}, { _, _, _ -> }, { _, _ -> }, {}, {},
                            )
                        }
                    }
                }
            }
        }
        // LEFT reaches the rail on Settings; UP moves to the entry above it, and CENTER opens the
        // picker through nav.navigate.
        awaitFocus(hasText("Playback"))
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        awaitFocus(hasText("Settings"))
        press(KeyEvent.KEYCODE_DPAD_UP)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The picker opens with focus on the active profile, which is shown as selected.
        awaitFocus(hasText("Ana") and isSelected())
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // RIGHT moves to the entry after the profiles, the one for creating a profile.
        awaitFocus(hasText("New profile"))
    }

    /** A D-pad key as a remote sends it, to the activity, which sends it to the focused node. */
    private fun press(code: Int) {
        rule.runOnUiThread {
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                // A new event for each action, each given the D-pad device below.
                val event = KeyEvent(0, 0, action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD)
                // From a D-pad device: only its keys move focus on out of a text field.
                Shadow.extract<ShadowInputEvent>(event).setDevice(InputDeviceBuilder.newBuilder().setSources(InputDevice.SOURCE_DPAD).build())
                rule.activity.dispatchKeyEvent(event)
            }
        }
        // Waits after the UP, so the next press sees where focus has settled.
        rule.waitForIdle()
    }

    /**
     * Combines the caller's matcher with isFocused, so a node that is present but unfocused does
     * not end the wait.
     */
    private fun awaitFocus(matcher: SemanticsMatcher) =
        rule.waitUntil(15_000) { rule.onAllNodes(matcher and isFocused()).fetchSemanticsNodes().isNotEmpty() }

    @Test fun aPickerTakesFocusStoresTheChoiceAndGivesFocusBackToItsRow() {
        // A TV: focus is not dropped for touch, so focus the view loses goes to its first focusable.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        // The model is kept, so the end of the test can compare its settings with the stored
        // profile.
        val model = openSettings()
        awaitFocus(hasText("Playback"))
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // The row carries both its label and its current value, so matching both confirms the
        // value English.
        val row = hasText("Preferred language") and hasText("English")
        awaitFocus(row)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The list starts at the stored language, which takes focus; the next one down is picked.
        awaitFocus(hasText("English"))
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        // Reads the focused entry's single text; single() fails if the node carries none or
        // several.
        val next = rule.onNode(isFocused()).fetchSemanticsNode().config[SemanticsProperties.Text].single().text
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The row now shows the picked language, so the picker has closed and given focus back.
        awaitFocus(hasText("Preferred language") and hasText(next))
        // The stored code differs from en; it is kept to compare with the model's copy.
        val code = awaitProfile { it.settings.preferredAudioLanguage != "en" }.settings.preferredAudioLanguage
        // Back from the picker returns focus to its row, in the Playback pane still.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        awaitFocus(hasText(next) and isSelected())
        // This back closes only the picker, so backs stays 0 and focus returns to the row.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        awaitFocus(hasText("Preferred language") and hasText(next))
        assertEquals(0, backs)
        assertEquals(code, model.settings.value.preferredAudioLanguage)
    }

    @Test fun leftOutOfTheAddonAddressLeavesThePaneForItsCategory() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        openSettings()
        awaitFocus(hasText("Playback"))
        // Four steps down from Playback select Add-ons, which is shown as selected in the category
        // list.
        repeat(4) { press(KeyEvent.KEYCODE_DPAD_DOWN) }
        awaitFocus(hasText("Add-ons") and isSelected())
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // RIGHT lands in the add-on address field.
        awaitFocus(hasTestTag("addon_url"))
        // LEFT leaves the text field only because press marks the event as coming from a D-pad
        // device.
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        awaitFocus(hasText("Add-ons") and isSelected())
        // Back in the category list, moving on swaps the pane.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        // The address field disappears once the next category's pane has replaced the add-on pane.
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("addon_url")).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun configurationPaneShowsTheProfilesConfigurationLink() {
        openSettings()
        rule.onNodeWithText("Configuration").performClick()
        // The link is exposed as a content description built from the profile's key, and the key
        // is also shown as plain text.
        rule.onNodeWithContentDescription("https://config.tvapp.example/key1").assertExists()
        rule.onNodeWithText("key1").assertExists()
    }
}
