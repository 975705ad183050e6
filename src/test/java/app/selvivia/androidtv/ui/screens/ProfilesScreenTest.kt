package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.ui.grantInternet
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.stubs.BackendStandIn
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.theme.SelviViaTheme
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonPrimitive
import app.selvivia.androidtv.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The profiles route: switching profiles, and the PIN a locked profile asks for. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilesScreenTest {
    @get:Rule val rule = createComposeRule()
    private val standIns = StandIns().start()
    /**
     * Owned by the test so the AppViewModel can be cleared in stop(); a provider keyed by this
     * store returns the same instance for the whole test.
     */
    private val store = ViewModelStore()
    /**
     * A getter rather than a stored value, so each access reads the application of the running
     * test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<SelviViaApplication>()
    private val repository get() = app.container.userSettingsRepository
    /**
     * Counts onBack calls: a successful switch or import leaves it at 1, and a refused PIN leaves
     * it at 0.
     */
    private var backs = 0
    /** The profiles the screen was last composed with. */
    private var shown: List<Profile> = emptyList()

    @Before fun profiles() {
        // The settings store outlives a test's Application: profiles of earlier tests are removed.
        runBlocking { repository.profiles.first().forEach { repository.deleteProfile(it.id) } }
        // The keys double as the profile ids that later assertions compare, such as "cy" in
        // activeId() and "bo" in the delete check.
        newProfile("Ana", key = "ana")
        newProfile("Bo", pin = "1234", key = "bo")
        newProfile("Cy", key = "cy")
        runBlocking { repository.setActiveProfileId("ana") }
    }

    @After fun stop() {
        store.clear()
        runCatching { standIns.close() }
    }

    private fun openProfiles() {
        grantInternet(app)
        val c = app.container
        // Hands every dependency from the container to AppViewModel; create is generic, so the
        // result needs an unchecked cast.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AppViewModel(
                app, c.userSettingsRepository, c.catalogRepository, c.backendHttpClient, c.stremioAddonTransport,
                c.addonRepository, c.metaRepository, c.syncService, c.appUpdateManager, c.watchlistRepository,
                app.crashReporter, c.registrationFailureReporter,
            ) as T
        }
        val model = ViewModelProvider(store, factory)[AppViewModel::class.java]
        rule.setContent {
            // The flow starts from an empty list, so the first frame shows no tiles; the wait at
            // the end of openProfiles covers that gap.
            val profiles by repository.profiles.collectAsState(initial = emptyList())
            // Recorded on every recomposition, so a test can see what the screen was actually
            // given, not only what is stored.
            shown = profiles
            SelviViaTheme {
                // The same wiring as the "profiles" route of ProfileNavGraphBuilder.
                ProfilesScreen(
                    profiles, "ana",
                    onSelectProfile = model::setActiveProfileId,
                    onCreateProfile = model::createProfile,
                    onLoadFilterDefaults = { model.loadContentFilterDefaults().getOrThrow() },
                    onFetchImport = model::fetchProfileForImport,
                    onCommitImport = model::commitImportedProfile,
                    onUpdateProfile = model::upsertProfile,
                    onDeleteProfile = { id -> model.deleteProfile(id) },
                    onVerifyPin = model::verifyProfilePin,
                    onSetPin = { id, pin -> model.setProfilePin(id, pin) {} },
                    onRemovePin = { id -> model.clearProfilePin(id) {} },
                    onBack = { backs++ },
                )
            }
        }
        // Cy is the last seeded profile, so its tile showing means the seeded list has been
        // composed.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Cy")).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Reads the active profile straight from the repository; gives null when none is set.
     */
    private fun activeId(): String? = runBlocking { repository.activeProfile.first()?.id }

    /**
     * Presses the on-screen keypad one digit at a time; for example, "1234" clicks pin_key_1,
     * pin_key_2, pin_key_3 and then pin_key_4.
     */
    private fun typePin(pin: String) = pin.forEach { rule.onNodeWithContentDescription("pin_key_$it").performClick() }

    @Test fun choosingAProfileSwitchesToIt() {
        openProfiles()
        rule.onNodeWithText("Cy").performClick()
        rule.waitUntil(15_000) { activeId() == "cy" }
        assertEquals(1, backs)
    }

    /**
     * With 1111, Bo stays inactive and the screen stays open; with the right 1234, Bo becomes
     * active and onBack fires exactly once.
     */
    @Test fun aLockedProfileAsksForItsPinAndRefusesAWrongOne() {
        openProfiles()
        rule.onNodeWithText("Bo").performClick()
        rule.onNodeWithText("Enter the 4-digit PIN for Bo").assertExists()

        typePin("1111")
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Incorrect PIN")).fetchSemanticsNodes().isNotEmpty() }
        assertNotEquals("bo", activeId())
        assertEquals(0, backs)

        typePin("1234")
        rule.waitUntil(15_000) { activeId() == "bo" }
        assertEquals(1, backs)
    }

    @Test fun aProfileWithAPinIsImportedByItsKeyOnceThePinIsRight() {
        // Another device's profile, locked by a PIN there.
        standIns.backend.accounts[BackendStandIn.OTHER_DEVICE_KEY]!!.pin = "4321"
        openProfiles()
        rule.onNodeWithText("New profile").performClick()
        rule.onNodeWithText("Import a profile").performClick()
        // Waits for the key field of the import dialog to be composed before typing into it.
        rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Only text is entered and no action is pressed, so the fetch and the PIN prompt follow
        // from the typed key alone.
        rule.onNode(hasSetTextAction()).performTextInput(BackendStandIn.OTHER_DEVICE_KEY)
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Enter the 4-digit PIN for Mira")).fetchSemanticsNodes().isNotEmpty() }
        // Held back until the PIN is right.
        typePin("1111")
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Incorrect PIN")).fetchSemanticsNodes().isNotEmpty() }
        // After the wrong PIN, the imported profile must not be stored yet.
        assertTrue(runBlocking { repository.profiles.first() }.none { it.name == "Mira" })

        typePin("4321")
        // Stored, then its avatar is picked (it has none), then it is switched to.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Choose an avatar")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { repository.profiles.first() }.any { it.name == "Mira" && it.hasPinSet })
        // Matches the focused node inside a dialog; the avatar step and the color step are both
        // driven through whatever holds focus there.
        val inDialog = isFocused() and hasAnyAncestor(isDialog())
        rule.waitUntil(15_000) { rule.onAllNodes(inDialog).fetchSemanticsNodes().isNotEmpty() }
        // D-pad center picks the focused avatar, which moves on to the color step.
        rule.onNode(inDialog).performKeyInput { pressKey(Key.DirectionCenter) }
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Choose a color")).fetchSemanticsNodes().isNotEmpty() }
        // Focus is waited for again because the color dialog must first place its own focus.
        rule.waitUntil(15_000) { rule.onAllNodes(inDialog).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(inDialog).performClick()
        // The imported profile is stored under its key as its id.
        rule.waitUntil(15_000) { activeId() == BackendStandIn.OTHER_DEVICE_KEY }
        assertEquals(1, backs)
    }

    @Test fun editRenamesAProfileAndRemovesItFromThisDevice() {
        openProfiles()
        // The second "Edit profile" row belongs to Bo's tile.
        rule.onAllNodes(hasText("Edit profile"))[1].performClick()
        rule.onNodeWithTag("profile_name").performTextReplacement("Bea")
        // The IME action saves the replaced name.
        rule.onNodeWithTag("profile_name").performImeAction()
        rule.waitUntil(15_000) { runBlocking { repository.profiles.first() }.any { it.name == "Bea" } }
        // The stored name has reached the screen (the editor shows the profile from the list it is composed with).
        rule.waitUntil(15_000) { shown.any { it.name == "Bea" } }
        // The edit reaches the backend too, so the next sync keeps it.
        rule.waitUntil(15_000) { standIns.backend.accounts["bo"]!!.profile["name"] == JsonPrimitive("Bea") }
        // Pulls Bo's profile from the backend again; the name still being Bea shows that the
        // backend copy was updated and a sync does not undo the edit.
        runBlocking { app.container.syncService.syncProfile("bo", repository.deviceToken.first()!!, null) }
        assertTrue(runBlocking { repository.profiles.first() }.any { it.name == "Bea" })

        // Saving a typed name keeps the editor open.
        rule.onNodeWithText("Remove from this device").performClick()
        // Confirms the removal in the dialog opened by the previous click.
        rule.onNodeWithText("Remove").performClick()
        rule.waitUntil(15_000) { runBlocking { repository.profiles.first() }.none { it.id == "bo" } }
    }
}
