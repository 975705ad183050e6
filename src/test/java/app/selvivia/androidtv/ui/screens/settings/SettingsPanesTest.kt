/*
 * Drives the settings route under Robolectric on a TV-sized landscape screen and checks that edits
 * made in the Interface, Catalogs, Watchlists, Content filters and Device panes reach the
 * repositories and the StandIns backend's account for key1. It also checks where D-pad focus lands
 * after drawers, pickers and checklists close. Each test builds a SettingsViewModel from the
 * application's container, sets SettingsScreen as content, waits for the active profile and then
 * opens a category. Writes happen asynchronously, so results are polled with waitUntil against
 * repository flows or backend fields. The @Before and @After pair brackets each test, because the
 * stores persist between tests in the same JVM.
 */
package app.selvivia.androidtv.ui.screens.settings

import android.view.InputDevice
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.test.platform.app.InstrumentationRegistry
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.theme.SelviViaTheme
import kotlinx.coroutines.flow.first
import app.selvivia.androidtv.runBlocking
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Interface, Catalogs, Watchlists and Content filters panes of the settings route edit the active profile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsPanesTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Started while the test instance is built, so it is already running before profile() and
     * before any setContent; stop() closes it.
     */
    private val standIns = StandIns().start()
    /**
     * A getter, so each use reads the application context again instead of holding one from
     * construction.
     */
    private val app get() = ApplicationProvider.getApplicationContext<SelviViaApplication>()

    /**
     * The key1 used here is the key that every repository query and backend lookup in this class
     * reads.
     */
    @Before fun profile() {
        newProfile("Ana", key = "key1")
    }

    @After fun stop() {
        // runCatching keeps a failing close from skipping the store resets below and from failing
        // the test itself.
        runCatching { standIns.close() }
        // The stores outlive the test in this JVM; later tests expect no lists and nothing marked for sync.
        runBlocking {
            // Without this reset, a leftover true flag would let a later test's wait on
            // settingsDirty pass before its own edit.
            app.container.userSettingsRepository.setSettingsDirty(false)
            // Removes the lists that the watchlist tests create for key1.
            app.container.watchlistRepository.replaceAllWatchlists("key1", emptyList())
        }
    }

    private fun openSettings(category: String) {
        val c = app.container
        // The six dependencies come from the application's container, so the screen and the
        // assertions share the same stores.
        val model = SettingsViewModel(app, c.userSettingsRepository, c.backendHttpClient, c.catalogRepository, c.syncService, c.libraryRepository)
        rule.setContent { SelviViaTheme { SettingsScreen(model, FocusStateViewModel(SavedStateHandle()), onBack = {}) } }
        // Clicking the category before the model has loaded the profile would act on a pane with
        // no profile data.
        rule.waitUntil(15_000) { model.activeProfile.value != null }
        rule.onNodeWithText(category).performClick()
    }

    /**
     * Polls the first value of the active-profile flow on each pass and keeps it only if match
     * accepts it. The !! holds because waitUntil returns only after found was set non-null, and it
     * throws when the 15 s run out.
     */
    private fun awaitProfile(match: (Profile) -> Boolean): Profile {
        var found: Profile? = null
        rule.waitUntil(15_000) {
            found = runBlocking { app.container.userSettingsRepository.activeProfile.first() }?.takeIf(match)
            found != null
        }
        return found!!
    }

    private fun awaitWatchlist(match: (Watchlist) -> Boolean): Watchlist {
        var found: Watchlist? = null
        rule.waitUntil(15_000) {
            // firstOrNull(match) returns the first stored list that passes, or null, which keeps
            // the wait going.
            found = runBlocking { app.container.watchlistRepository.getAllWatchlistsForProfile("key1") }.firstOrNull(match)
            found != null
        }
        return found!!
    }

    /**
     * The interaction is returned before the wait, but it looks the node up only when it is used,
     * and by then the text is present.
     */
    private fun awaitNode(text: String) = rule.onNodeWithText(text).also {
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun interfaceToggleIsStoredOnTheProfileAndMarkedForSync() {
        openSettings("Interface")
        // Index 1 is the pane's scrollable list; the row may sit below the visible part of the
        // pane.
        rule.onAllNodes(hasScrollToNodeAction())[1].performScrollToNode(hasText("Show ratings on posters"))
        rule.onNodeWithText("Show ratings on posters").performClick()
        awaitProfile { it.settings.showRatingsOnPosters }
        // Both the stored value and the sync flag are awaited, because the toggle must change the
        // profile and also mark it for the backend.
        rule.waitUntil(15_000) { runBlocking { app.container.userSettingsRepository.settingsDirty.first() } == true }
    }

    @Test fun catalogsRefreshIntervalSetsTheCatalogCacheLifetime() {
        openSettings("Catalogs")
        rule.onNodeWithText("Refresh interval").performClick()
        rule.onNodeWithText("Every 6 hours").performClick()
        awaitProfile { it.settings.catalogRefreshHours == 6 }
        rule.waitUntil(15_000) { runBlocking { app.container.userSettingsRepository.settingsDirty.first() } == true }
        // 6 hours × 3,600,000 ms = 21,600,000 ms, read back from the catalog repository's cache
        // lifetime.
        assertEquals(6 * 3_600_000L, runBlocking { app.container.catalogRepository.getUserTtlMs() })
        // The pane's row shows the interval once the view model has the stored settings.
        awaitNode("Every 6 hours")
    }

    @Test fun watchlistIsRenamedFromItsDrawer() {
        // Seeded before the screen opens, so the pane's first load already lists it.
        runBlocking { app.container.watchlistRepository.createWatchlistForProfile("key1", Watchlist("w1", "Later", 1, 1)) }
        openSettings("Watchlists")
        awaitNode("Later").performClick()
        rule.onNodeWithText("Rename").performClick()
        rule.onNodeWithTag("watchlist_name").performTextReplacement("Weekend")
        // Rename is both a drawer entry and the dialog's button; adding hasClickAction narrows the
        // match to one node, which onNode requires.
        rule.onNode(hasText("Rename") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        awaitWatchlist { it.id == "w1" && it.name == "Weekend" }
        // A full sync sends the renamed list to the backend.
        runBlocking { app.container.syncService.syncAllData("key1") }
        // The JSON string's toString keeps its quotes, hence the escaped quotes in the expected
        // value.
        assertEquals("\"Weekend\"", standIns.backend.accounts.getValue("key1").watchlists["w1"]!!.jsonObject["name"].toString())
        rule.onNodeWithText("Weekend").assertExists()
    }

    /** D-pad keys as a remote sends them, to the activity, which sends them to the focused node. */
    private fun press(vararg codes: Int) = codes.forEach { code ->
        rule.runOnUiThread {
            // A DOWN and then an UP, a full press, for each code.
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                // Built with the D-pad source and no timestamps or meta state.
                rule.activity.dispatchKeyEvent(KeyEvent(0, 0, action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
            }
        }
        // Waits once per code, so the next key sees the focus the previous key left.
        rule.waitForIdle()
    }

    private fun awaitFocus(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text) and isFocused()).fetchSemanticsNodes().isNotEmpty() }

    @Test fun aListsRowKeepsFocusAfterRenameAndSortAndItsCategoryTakesItAfterTheLastDelete() {
        // A TV: focus the drawer's closing drops goes to the first focusable, the Playback category.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        runBlocking { app.container.watchlistRepository.createWatchlistForProfile("key1", Watchlist("w1", "Later", 1, 1)) }
        openSettings("Watchlists")
        awaitFocus("Later")
        // The first CENTER opens the drawer on the focused row, and the second activates its
        // focused entry, after which the name field is edited.
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER)
        rule.onNodeWithTag("watchlist_name").performTextReplacement("Weekend")
        rule.onNode(hasText("Rename") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        awaitFocus("Weekend")
        // Drawer → Sort → Title (A–Z), two below the stored order.
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        // Two steps down from the stored order to the title sort, then selected.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        awaitFocus("Title (A–Z)")
        // The drawer opens again, two DOWNs move to the third entry, and CENTER asks for the
        // delete that the dialog's button confirms.
        press(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        rule.onNode(hasText("Delete") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        awaitNode("No watchlists yet")
        // With the only list deleted, the row is gone and focus falls back to the Watchlists
        // category.
        awaitFocus("Watchlists")
    }

    @Test fun contentFiltersChecklistsTakeFocusToggleWithTheRemoteAndGiveItBackToTheirRow() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        openSettings("Content filters")
        awaitNode("Age rating")
        // RIGHT moves focus from the category list into the pane's first row.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        awaitFocus("Age rating")
        // Three rows down from Age rating to Languages.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
        awaitFocus("Languages")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        awaitFocus("Any language")
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        // The focused English entry becomes checked, and the backend then stores the code list
        // ["en"].
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("English") and isFocused() and isOn()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("[\"en\"]", standIns.backend.accounts.getValue("key1").filters["languages"].toString())
        // LEFT leaves the checklist, and focus returns to its row.
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        awaitFocus("Languages")
        // The row's text now includes the chosen language, so the focused node matches both.
        rule.onNode(hasText("English") and isFocused()).assertExists()
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        awaitFocus("Drama")
        // For genres, a checked entry means shown: pressing CENTER unchecks Drama and adds it to
        // excludedGenres.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Drama") and isFocused() and isOff()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("[\"Drama\"]", standIns.backend.accounts.getValue("key1").filters["excludedGenres"].toString())
        // BACK closes the checklist, and the genres row summarises the exclusion.
        press(KeyEvent.KEYCODE_BACK)
        awaitFocus("Hidden: Drama")
    }

    @Test fun deviceAudioOutputPickerGivesFocusBackToItsRow() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        openSettings("Device")
        // Index 1 is the pane's list; the row sits below its first screen.
        rule.onAllNodes(hasScrollToNodeAction())[1].performScrollToNode(hasText("Audio output"))
        rule.onNodeWithText("Audio output").performClick()
        awaitNode("Stereo").performClick()
        // After a choice is picked, focus returns to the row that opened the picker.
        awaitFocus("Audio output")
    }

    @Test fun aProvidersMainListCanOnlyBeSorted() {
        // A list with this id is offered only for sorting: no Rename entry, and an explanatory
        // note instead.
        runBlocking { app.container.watchlistRepository.createWatchlistForProfile("key1", Watchlist("trakt", "Trakt", 1, 1)) }
        openSettings("Watchlists")
        awaitNode("Trakt").performClick()
        rule.onNodeWithText("This list can only be sorted here.").assertExists()
        rule.onNodeWithText("Rename").assertDoesNotExist()
        rule.onNodeWithText("Sort").performClick()
        rule.onNodeWithText("Title (A–Z)").performClick()
        // Picking Title (A–Z) stores the sort order title_asc on the list.
        awaitWatchlist { it.id == "trakt" && it.sortOrder == "title_asc" }
    }
}
