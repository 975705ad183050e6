/*
 * Drives the collection route through a real NavHost under Robolectric and checks what it shows,
 * saves and reports. openCollection clears the local saved-collections store, builds a profile, an
 * image loader that fails every request and the app's route table, then navigates from an empty
 * start destination to collection/{id}. waitFor idles the main looper on each poll, and await and
 * pressUntil build on it. The tests read the fixture backend's account under the backend's own
 * lock to see what was saved.
 */
package app.selvivia.androidtv.ui.screens.collection

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.AppUiState
import app.selvivia.androidtv.ui.DeviceState
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.ProfileNavGraphBuilder
import app.selvivia.androidtv.ui.RootPreservingNavHostController
import app.selvivia.androidtv.ui.composable
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import coil.ImageLoader
import coil.compose.LocalImageLoader
import coil.intercept.Interceptor
import coil.request.ErrorResult
import android.os.Looper
import app.selvivia.androidtv.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The collection route from the route table, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-xhdpi")
class CollectionRouteTest {
    private val rule = createComposeRule()
    private val standIns = StandIns()

    /**
     * standIns is the outer rule, so it starts before the compose rule and stops after it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIns).around(rule)

    /** Opens collection/{id} as the details page and the saved-collections rows do. */
    private fun openCollection(id: String) {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        // The saved-collections store outlives a test's Application: an earlier test's late sync may have filled it.
        runBlocking { app.container.savedCollectionRepository.replaceAll("col1", emptyList()) }
        // The key col1 is both the store cleared above and the backend account the save test
        // reads.
        val profile = newProfile("Ana", key = "col1")
        // Art is not fetched, so no image download is left running when the stand-ins stop.
        val noArt = ImageLoader.Builder(app)
            .components { add(Interceptor { chain -> ErrorResult(null, chain.request, IllegalStateException("no art in tests")) }) }
            .build()
        rule.setContent { CompositionLocalProvider(LocalImageLoader provides noArt) {
            val factory = rememberSelviViaContainerViewModelFactory()
            val context = LocalContext.current
            // remember keeps one controller across recompositions; a new one would drop the back
            // stack and the navigation below.
            val nav = remember { RootPreservingNavHostController(context) }
            // Only the profile, the controller and the view models matter here: every callback is
            // a no-op and every state starts empty, default or at zero.
            val routes = ProfileNavGraphBuilder(
                profile, { _, _, _ -> }, {}, { _, _, _ -> }, viewModel<FocusStateViewModel>(), viewModel(factory = factory),
                viewModel(factory = factory), viewModel(factory = factory), nav, mutableStateOf(emptyList()), { _, _, _ -> }, "start",
                mutableStateOf(ProfileSettings()), rememberCoroutineScope(), { _, _ -> }, mutableIntStateOf(0), {},
                mutableStateOf(AppUiState(listOf(profile), profile, DeviceState.Pending, true)),
            )
            // The empty start destination stays under the collection page in the back stack.
            NavHost(nav, "start") {
                composable("start") { }
                routes(this)
            }
            // Keyed on Unit, this runs once, after the first composition in which NavHost has
            // received its graph.
            LaunchedEffect(Unit) { nav.navigate("collection/$id") }
        } }
    }

    /** Runs the main looper too: the view model's saves resume there while the stand-in answers on other threads. */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(15_000) {
        // idle() runs every task already queued on the main looper before the condition is read.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun await(text: String) = waitFor { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun collectionRouteShowsTheCollectionsTitles() {
        openCollection("7001")
        // The header counts the collection's titles, two for 7001, and both titles are then
        // awaited by name.
        await("The Lantern Keeper Collection · 2 titles")
        waitFor {
            listOf("The Lantern Keeper", "The Lantern Keeper Returns").all {
                rule.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty()
            }
        }
        // Only the chip's presence is checked here, not any save on the backend.
        rule.onNodeWithText("Save collection").assertExists()
    }

    /**
     * Presses [label] (at most once a second) until [done]: the app's own startup syncs may still
     * be answering and replace the local list with the server's older one, which a press repeats.
     */
    private fun pressUntil(label: String, done: () -> Boolean) {
        // last starts at 0, so the first poll presses at once if the label is shown.
        var last = 0L
        waitFor {
            val now = System.currentTimeMillis()
            // A press needs the label on screen, so no press lands while the chip shows its other
            // state. For example, a press at 1,000 ms blocks further presses until a poll after
            // 2,000 ms.
            if (!done() && now - last > 1_000 && rule.onAllNodes(hasText(label)).fetchSemanticsNodes().isNotEmpty()) {
                rule.onNodeWithText(label).performSemanticsAction(SemanticsActions.OnClick)
                last = now
            }
            // done() is read again after the press, so a press that takes effect ends the wait on
            // the same poll.
            done()
        }
    }

    @Test
    fun saveChipSavesAndUnsavesTheCollectionOnTheBackend() {
        openCollection("7001")
        await("Save collection")
        // getValue fails the test at once if the backend holds no account under col1.
        val account = standIns.backend.accounts.getValue("col1")
        fun shows(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
        // Both the backend's saved set and the chip's label must agree before saving counts as
        // done.
        pressUntil("Save collection") { synchronized(standIns.backend) { 7001 in account.saved } && shows("Collection saved") }
        // The second press starts from the saved label and ends only once the set is empty and the
        // chip reads Save collection again.
        pressUntil("Collection saved") { synchronized(standIns.backend) { account.saved.isEmpty() } && shows("Save collection") }
    }

    @Test
    fun unknownCollectionShowsTheBackendsErrorUntilDismissed() {
        openCollection("9999")
        // The 404 text comes from the backend's answer and is awaited before the page's own error
        // line is checked.
        await("HTTP 404: Unknown collection")
        rule.onNodeWithText("Could not load this collection.").assertExists()
        rule.onNodeWithText("Dismiss").performSemanticsAction(SemanticsActions.OnClick)
        // The dismissal is awaited rather than asserted, since the message leaves only after the
        // next recomposition.
        waitFor { rule.onAllNodes(hasText("Could not load this collection.")).fetchSemanticsNodes().isEmpty() }
    }
}
