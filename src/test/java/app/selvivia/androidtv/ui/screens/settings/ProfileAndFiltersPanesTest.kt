package app.selvivia.androidtv.ui.screens.settings

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isOff
import androidx.test.platform.app.InstrumentationRegistry
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.runBlocking
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.theme.SelviViaTheme
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The Profile and Content filters panes of the settings route, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileAndFiltersPanesTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val standIns = StandIns().start()
    private val app get() = ApplicationProvider.getApplicationContext<SelviViaApplication>()
    private val account get() = standIns.backend.accounts.getValue("key1")

    @After fun stop() { runCatching { standIns.close() } }

    private fun openSettings(pinSet: Boolean = false) {
        // Not in runBlocking: nested in it, newProfile would park the main looper that the app's work may need.
        newProfile("Ana", pin = "1234".takeIf { pinSet }, key = "key1")
        val c = app.container
        val model = SettingsViewModel(app, c.userSettingsRepository, c.backendHttpClient, c.catalogRepository, c.syncService, c.libraryRepository)
        rule.setContent { SelviViaTheme { SettingsScreen(model, FocusStateViewModel(SavedStateHandle()), onBack = {}) } }
        rule.waitUntil(15_000) { model.activeProfile.value != null }
    }

    private fun awaitText(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun profilePaneSendsARecoveryEmailToTheBackend() {
        openSettings()
        rule.onNodeWithText("Profile").performClick()
        rule.onNodeWithText("Recovery email").performClick()
        awaitText("No recovery email")
        rule.onNodeWithText("Save").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("ana@example.com")
        rule.onNode(hasSetTextAction()).performImeAction()

        // The status is loaded again and shows the masked address waiting for confirmation.
        awaitText("Waiting for a***@example.com")
        assertEquals("ana@example.com", account.pendingEmail)
    }

    @Test fun ageBucketIsSentAsAnAgeRangeReadBackAsTheBucketAndSyncedIntoTheProfile() {
        openSettings()
        rule.onNodeWithText("Content filters").performClick()
        awaitText("Age rating")
        rule.onNodeWithText("Age rating").performClick()
        rule.onNodeWithText("Older kids").performClick()
        // Back on the list (the picker's other buckets are gone), the row shows the bucket computed
        // from the server's answer.
        rule.waitUntil(15_000) {
            rule.onAllNodes(hasText("Young kids")).fetchSemanticsNodes().isEmpty() &&
                rule.onAllNodes(hasText("Older kids")).fetchSemanticsNodes().isNotEmpty()
        }
        val age = account.filters.getValue("ageFilter").jsonObject
        for (kind in listOf("movie", "series")) {
            assertEquals("11", age.getValue(kind).jsonObject["maxAge"]!!.jsonPrimitive.content)
        }
        // Leaving the pane syncs the profile, whose settings then carry the filter the rows are hidden by.
        rule.onNodeWithText("Profile").performClick()
        rule.waitUntil(15_000) { runBlocking { app.container.userSettingsRepository.activeProfile.first() }?.settings?.ageFilter?.movie?.maxAge == 11 }
    }

    @Test fun aGenreHiddenInContentFiltersLeavesTheBackendsRowsAfterCatalogsRefreshNow() {
        openSettings()
        rule.onNodeWithText("Content filters").performClick()
        awaitText("Genres")
        rule.onNodeWithText("Genres").performClick()
        awaitText("Drama")
        rule.onNodeWithText("Drama").performClick()
        // The checklist shows Drama off once the backend has stored the filter.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Drama") and isOff()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Catalogs").performClick()
        rule.onNodeWithText("Refresh now").performClick()
        // Home's Top Rated row, as the board reads it: the backend's preset list, with no Drama title.
        val repository = app.container.catalogRepository
        rule.waitUntil(15_000) {
            val topRated = runBlocking { repository.getCatalogDefinitions() }.first { it.name == "Top Rated" }
            val names = runBlocking { repository.fetchGridContent(topRated, null) }.getOrThrow().items.map { it.name }
            "Signal Street" in names && "Glasshouse" !in names && "Quiet Harbour" !in names
        }
    }

    @Test fun lockedFiltersOpenOnlyWithTheRightPinWhichGivesTheFirstRowFocus() {
        // A TV: focus the view loses on the dialog's close goes to its first focusable, not nowhere.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        openSettings(pinSet = true)
        rule.onNodeWithText("Content filters").performClick()
        rule.onNodeWithText("Unlock").performClick()
        "1111".forEach { rule.onNodeWithContentDescription("pin_key_$it").performClick() }
        awaitText("Incorrect PIN")
        "1234".forEach { rule.onNodeWithContentDescription("pin_key_$it").performClick() }
        awaitText("Hide erotic titles")
        assertEquals(0, rule.onAllNodes(hasText("Unlock")).fetchSemanticsNodes().size)
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Age rating") and isFocused()).fetchSemanticsNodes().isNotEmpty() }
    }
}
