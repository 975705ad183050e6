package app.selvivia.androidtv.ui.screens.board

import android.view.InputDevice
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performKeyPress
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.data.catalogDefinitionDataStore
import app.selvivia.androidtv.data.saveCatalog
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import java.io.IOException
import app.selvivia.androidtv.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home board: its rows come from the profile's catalogs, and its panel and banner branches. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class BoardScreenTest {
    // Closed leniently: posters may still be loading from the stand-ins when a test ends.
    private val standIns = StandIns().start()

    /**
     * runCatching lets a close that fails while posters are still loading pass without failing the
     * test.
     */
    @After fun closeStandIns() {
        runCatching { standIns.close() }
    }
    @get:Rule val rule = createComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<SelviViaApplication>()

    /** A new profile, whose first sync brings its catalog rows and default add-on; or one whose catalogs are gone. */
    private fun profile(withAddon: Boolean): Profile {
        val profile = newProfile("Ana")
        // Saves empty catalog lists for the new profile, overwriting what its first sync stored,
        // so the board has no rows to show.
        if (!withAddon) runBlocking { app.catalogDefinitionDataStore.edit { app.container.catalogRepository.saveCatalog(it, profile.id, emptyList(), null, emptyList()) } }
        return profile
    }

    /**
     * Matches text as a substring or as a content description, in the unmerged tree, so titles
     * inside merged poster nodes count; it waits up to 20 seconds.
     */
    private fun waitForText(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodes(hasText(text, substring = true) or hasContentDescription(text), useUnmergedTree = true)
            .fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun boardShowsTheProfilesCatalogRowFromItsAddonAndOpensAPoster() {
        val profile = profile(withAddon = true)
        // Captures the type and id handed to onOpenDetails; the callback's third argument is
        // ignored.
        var opened: Pair<String, String>? = null
        rule.setContent {
            BoardScreen(profile, onOpenDetails = { type, id, _ -> opened = type to id }, model = FocusStateViewModel(SavedStateHandle()))
        }
        waitForText("Top Movies")
        waitForText("Quiet Harbour")
        // D-pad select on the focused poster opens it.
        val poster = rule.onAllNodes(isFocusable() and hasAnyDescendant(hasText("Quiet Harbour") or hasContentDescription("Quiet Harbour")))[0]
        poster.requestFocus()
        poster.performKeyInput { pressKey(Key.DirectionCenter) }
        rule.waitUntil(15_000) { opened != null }
        assertEquals("movie" to "tt9900004", opened)
    }

    @Test
    fun heldPosterOpensItsMenuWhoseAddToWatchlistOpensTheListPicker() {
        val profile = profile(withAddon = true)
        rule.setContent { BoardScreen(profile, onOpenDetails = { _, _, _ -> }, model = FocusStateViewModel(SavedStateHandle())) }
        waitForText("Quiet Harbour")
        val quietHarbour = hasAnyDescendant(hasText("Quiet Harbour") or hasContentDescription("Quiet Harbour"))
        val poster = rule.onAllNodes(isFocusable() and quietHarbour)[0]
        // The board may still move its first focus while its rows load: the poster is asked again until it holds focus.
        rule.waitUntil(15_000) {
            // When the poster is not yet focused, requestFocus is repeated on each poll.
            rule.onAllNodes(isFocused() and quietHarbour).fetchSemanticsNodes().isNotEmpty().also { if (!it) poster.requestFocus() }
        }
        // Select held past the long-press time, as a remote holds it: the key repeats (the first repeat marked long press), then is released.
        poster.performKeyInput { keyDown(Key.DirectionCenter) }
        // Advances the test clock 600 ms while the key is still down.
        rule.mainClock.advanceTimeBy(600)
        // A down event with repeat count 1 and FLAG_LONG_PRESS from the D-pad source; both times
        // are 0, and the device id is -1.
        val repeat = android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, -1, 0, android.view.KeyEvent.FLAG_LONG_PRESS, InputDevice.SOURCE_DPAD)
        poster.performKeyPress(KeyEvent(repeat))
        poster.performKeyInput { keyUp(Key.DirectionCenter) }
        // The held key's repeat and release choose nothing in the menu that opened.
        waitForText("Add to watchlist")
        // The picker must not be open yet, which shows that the repeat and the release did not
        // choose the menu's entry.
        rule.onNode(hasText("Create new list")).assertDoesNotExist()
        // hasClickAction picks the clickable menu entry rather than a plain text node with the
        // same words.
        rule.onNode(hasText("Add to watchlist") and hasClickAction()).performClick()
        waitForText("Create new list")
        // Back leaves the picker without choosing a list.
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused() and hasText("Create new list")).fetchSemanticsNodes().isNotEmpty() }
        // Back is sent to whichever node holds focus, which is the picker's focused entry.
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.Back) }
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Create new list")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun profileWithoutCatalogsGetsTheNoCatalogsPanel() {
        val profile = profile(withAddon = false)
        rule.setContent {
            BoardScreen(
                profile, onOpenDetails = { _, _, _ -> }, model = FocusStateViewModel(SavedStateHandle()),
                layoutSettingsTarget = LayoutSettingsTarget(LayoutSettingsTarget.Kind.Screen, 1, "Home", "poster_rows"),
            )
        }
        waitForText("This screen has no catalogs yet")
    }

    @Test
    fun failedLoadShowsTheErrorBannerAndRetryReloads() {
        val profile = profile(withAddon = true)
        // Counts envelope loads: the first throws, and each later one returns a single definition.
        var calls = 0
        val envelope = BoardEnvelope("failing") {
            if (calls++ == 0) throw IOException("backend offline")
            listOf(CatalogDefinition(7, "saved_collections", "s", "movie", "Saved collections", "", true, false, 0, 0))
        }
        rule.setContent {
            BoardScreen(profile, onOpenDetails = { _, _, _ -> }, model = FocusStateViewModel(SavedStateHandle()), hubEnvelope = envelope)
        }
        waitForText("Failed to load: backend offline")
        rule.onNodeWithText("Retry").performClick()
        // Two calls means Retry triggered exactly one reload after the failure.
        rule.waitUntil(15_000) { calls == 2 }
        // The banner is gone once the reload succeeds; substring matching covers any error text
        // after the prefix.
        rule.waitUntil(15_000) {
            rule.onAllNodes(hasText("Failed to load", substring = true), useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
        }
    }
}
