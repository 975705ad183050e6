/*
 * Exercises NativeSearchScreen on its own, with a NativeSearchViewModel built from the app
 * container's search source and repositories. Tests type through its on-screen keyboard and assert
 * on both the view model's uiState and the semantics tree. Search input is delayed on the main
 * looper while StandIns answers on other threads. Waits therefore step Robolectric's main looper
 * forward in 100 ms slices until a real-time deadline. Opens are captured in two lists: opened,
 * from the screen's own lambda, and navOpened, from the poster context actions. Each test creates
 * its profile under a distinct key.
 */
package app.selvivia.androidtv.ui.screens.search

import android.Manifest
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.runtime.CompositionLocalProvider
import app.selvivia.androidtv.ui.LocalPosterContextNavActions
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.ui.PosterContextNavActions
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.newProfile
import java.time.Duration
import kotlinx.coroutines.flow.first
import app.selvivia.androidtv.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer

/** Native search against the backend stand-in: on-screen keyboard, results, trending and empty results, recent searches. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class NativeSearchScreenTest {
    /**
     * Started at construction, before any test runs, and closed in stop.
     */
    private val standIns = StandIns().start()
    @get:Rule val rule = createComposeRule()

    /** The container's background jobs may still hold a request open; a slow shutdown is not the test's concern. */
    @After fun stop() {
        runCatching { standIns.close() }
    }

    /**
     * A getter, so each read fetches the current test's Application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<SelviViaApplication>()
    /**
     * Each details open, as type, id and name; the name may be null.
     */
    private val opened = mutableListOf<Triple<String, String, String?>>()

    /**
     * The profile is created before the view model exists. The constructor takes no profile id,
     * only the container's search source and repositories.
     */
    private fun viewModel(profileId: String): NativeSearchViewModel {
        val c = app.container
        // Not in runBlocking: nested in it, newProfile would park the main looper that the app's work may need.
        newProfile("Ana", key = profileId)
        return NativeSearchViewModel(c.nativeSearchSource, c.catalogRepository, c.userSettingsRepository, c.metaRepository)
    }

    /**
     * Ids opened through the first PosterContextNavActions lambda; the type and third argument are
     * dropped.
     */
    private val navOpened = mutableListOf<String>()

    /** Minimal glass: the frosted drawers' screen capture needs native graphics. */
    private fun show(vm: NativeSearchViewModel, initialQuery: String? = null) = rule.setContent {
        CompositionLocalProvider(
            LocalPosterContextNavActions provides PosterContextNavActions({ _, id, _ -> navOpened += id }, { _, _, _ -> }),
            LocalProfileSettings provides ProfileSettings(useFrostedUi = false),
        ) {
            NativeSearchScreen(
                onOpenDetails = { type, id, name -> opened += Triple(type, id, name) },
                onOpenPerson = {},
                focusStateViewModel = FocusStateViewModel(SavedStateHandle()),
                providerSyncSettings = ProviderSyncSettings(null, null, null),
                onSaveSearch = {},
                initialQuery = initialQuery,
                onInitialQueryConsumed = {},
                viewModel = vm,
            )
        }
    }

    /** Runs the main looper (debounce delays included) while the stand-in answers on other threads, up to 15 s. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // The deadline is counted in wall-clock time, because idleFor moves only the looper's
        // clock.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            if (condition()) return
            // Runs every main-looper task due within the next 100 ms of looper time, which lets
            // delayed search work expire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // waitForIdle lets composition catch up. The real sleep then gives the server threads
            // time to answer before the next check.
            rule.waitForIdle()
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * True when any merged node's whole text, or its content description, equals [text].
     */
    private fun SemanticsNodeInteractionsProvider.shows(text: String) =
        onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Types one character at a time by clicking the key whose text is that character. "lantern"
     * takes seven clicks, and requiring a click action keeps other labels from matching.
     */
    private fun type(word: String) = word.forEach { rule.onNode(hasText(it.toString()) and hasClickAction()).performClick() }

    @Test
    fun typedQueryShowsTheStandInResultsAndAResultOpensDetails() {
        val vm = viewModel("search-1")
        show(vm)
        type("lantern")
        waitFor("results") { rule.shows("The Lantern Keeper Returns") }

        // Both the typed query and the two result ids, in order, are checked on the view model.
        assertEquals("lantern", vm.uiState.value.query)
        assertEquals(listOf("tt9900001", "tt9900002"), vm.uiState.value.gridItems.map { it.id })
        // The exact title "The Lantern Keeper" is shown as well, apart from the longer Returns
        // title awaited above.
        assertTrue(rule.shows("The Lantern Keeper"))

        // Select on the first poster opens its details through the screen's lambda.
        val name = hasText("The Lantern Keeper") or hasContentDescription("The Lantern Keeper")
        // onNode requires exactly one focusable card containing that exact name.
        rule.onNode(isFocusable() and hasAnyDescendant(name)).requestFocus()
        // The key goes to the root, and the focused card handles it.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        waitFor("details") { opened.isNotEmpty() }
        assertEquals(listOf(Triple("movie", "tt9900001", "The Lantern Keeper")), opened)
    }

    @Test
    fun emptyQueryShowsTrendingAndAQueryWithoutMatchesShowsNoResults() {
        val vm = viewModel("search-2")
        show(vm)
        // Cold open: the trending catalog fills the grid under its heading.
        waitFor("trending") { vm.uiState.value.gridItems.isNotEmpty() && rule.shows("Trending today") }
        // tt9900101 heads the trending list; the next test hides this same id.
        assertEquals("tt9900101", vm.uiState.value.gridItems.first().id)

        // zzq matches no title, so once the query reaches the view model the grid empties and No
        // results shows.
        type("zzq")
        waitFor("the empty result") { vm.uiState.value.query == "zzq" && vm.uiState.value.gridItems.isEmpty() && rule.shows("No results") }
    }

    @Test
    fun trendingLeavesOutATitleTheUserHid() {
        val vm = viewModel("search-hidden")
        // hideTitle finishes before show, so the first trending load already leaves the id out.
        runBlocking { app.container.syncService.hideTitle("tt9900101") }
        show(vm)
        waitFor("trending") { vm.uiState.value.gridItems.isNotEmpty() && rule.shows("Trending today") }
        assertTrue(vm.uiState.value.gridItems.none { it.id == "tt9900101" })
    }

    @Test
    fun openedResultIsSavedAsRecentSearchAndItsChipSearchesAgain() {
        val vm = viewModel("search-3")
        show(vm)
        type("harbour")
        waitFor("results") { vm.uiState.value.gridItems.isNotEmpty() }
        // The click goes straight to the view model, which stores the current query as a recent
        // search.
        vm.onResultClicked(vm.uiState.value.gridItems.first())
        waitFor("the recent-search chip") { rule.shows("Recent") && rule.shows("harbour") }
        // Read back from the repository, so the search is shown as a chip and also stored on the
        // active profile's settings.
        val stored = runBlocking { app.container.userSettingsRepository.activeProfile.first()?.settings?.recentSearches }
        assertEquals(listOf("harbour"), stored)

        // A new query, then the chip: the stored search runs again.
        type("q")
        // Typing appends to the current query: harbour plus q gives harbourq.
        waitFor("the new query") { vm.uiState.value.query == "harbourq" }
        rule.onNode(hasText("harbour") and hasClickAction()).performClick()
        // The chip replaces the query rather than appending to it, and the grid returns the single
        // match, tt9900004.
        waitFor("the chip's search") { vm.uiState.value.query == "harbour" && vm.uiState.value.gridItems.map { it.id } == listOf("tt9900004") }
    }

    @Test
    fun settingsDrawerTurnsSavingOffAndClearsTheRecentSearches() {
        val vm = viewModel("search-4")
        show(vm)
        type("glass")
        waitFor("results") { vm.uiState.value.gridItems.isNotEmpty() }
        vm.onResultClicked(vm.uiState.value.gridItems.first())
        waitFor("the recent search") { vm.uiState.value.recentSearches == listOf("glass") }

        // The action row's last cell (after the 36 keys, mic, space and backspace) opens the drawer.
        rule.onAllNodes(hasClickAction())[39].performClick()
        waitFor("the drawer") { rule.shows("Search settings") }
        // Save search history turns saving off, and Clear search history empties the stored list.
        rule.onNode(hasText("Save search history") and hasClickAction()).performClick()
        rule.onNode(hasText("Clear search history") and hasClickAction()).performClick()
        // Polls both the repository and the view model, since each must reflect the drawer's two
        // changes.
        waitFor("the cleared history") {
            val settings = runBlocking { app.container.userSettingsRepository.activeProfile.first()?.settings }
            settings?.recentSearches.isNullOrEmpty() && settings?.showSaveSearchResults == false &&
                vm.uiState.value.recentSearches.isEmpty() && !vm.uiState.value.showSaveSearchResults
        }

        // With saving off, opening a result stores nothing.
        vm.onResultClicked(vm.uiState.value.gridItems.first())
        // With nothing expected to appear there is nothing to wait for. A fixed sleep and a looper
        // drain give any save time to run before the check.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(runBlocking { app.container.userSettingsRepository.activeProfile.first()?.settings?.recentSearches }.isNullOrEmpty())
    }

    @Test
    fun heldSelectOnAResultOpensItsMenuAndViewDetailsOpensIt() {
        val vm = viewModel("search-5")
        // The query "quiet" is passed in instead of typed, and only tt9900004 matches it.
        show(vm, initialQuery = "quiet")
        val name = hasText("Quiet Harbour") or hasContentDescription("Quiet Harbour")
        // The poster on screen, not only in the view model, before it takes focus.
        waitFor("results") {
            vm.uiState.value.gridItems.map { it.id } == listOf("tt9900004") &&
                rule.onAllNodes(isFocusable() and hasAnyDescendant(name)).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNode(isFocusable() and hasAnyDescendant(name)).requestFocus()
        // keyDown alone: the key stays held while the clock advances, as a long press needs.
        rule.onRoot().performKeyInput { keyDown(Key.DirectionCenter) }
        // The long-press timer runs on the composition's clock.
        rule.mainClock.advanceTimeBy(1_000)
        waitFor("the menu") { rule.shows("View details") }
        // The key is released only after the menu has appeared.
        rule.onRoot().performKeyInput { keyUp(Key.DirectionCenter) }
        // View details goes through PosterContextNavActions, so the id lands in navOpened, not
        // opened.
        rule.onNode(hasText("View details") and hasClickAction()).performClick()
        waitFor("details") { navOpened.isNotEmpty() }
        assertEquals(listOf("tt9900004"), navOpened)
    }

    @Test
    fun spokenQueryFromTheMicSearches() {
        // A recognition service on the device and the microphone permission granted.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech.standin"; name = "Recognizer" } },
        )
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val vm = viewModel("search-6")
        show(vm)

        // Mic: the first cell of the action row, started when Enter is released.
        rule.onAllNodes(hasClickAction())[36].requestFocus()
        rule.onRoot().performKeyInput { pressKey(Key.Enter) }
        rule.waitForIdle()
        // The shadow of the recognizer the screen created last. triggerOnResults delivers
        // "lantern" as the recognized text.
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("lantern"))
        })
        // The spoken text becomes the query, and the search returns the same two results as typing
        // lantern.
        waitFor("the spoken search") { vm.uiState.value.query == "lantern" && vm.uiState.value.gridItems.size == 2 }
    }
}
