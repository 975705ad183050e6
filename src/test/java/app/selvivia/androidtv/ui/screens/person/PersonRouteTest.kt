/*
 * Opens the person route through the profile navigation graph, either directly or from a details
 * page, and checks what it shows using data from StandIns. StandIns is a JUnit rule chained
 * outside the compose rule. Coil's image loader is replaced by one whose interceptor fails every
 * request. The graph's callback appends each opened type and id to opened, which the tests assert
 * on. The nav controller is captured during composition so tests can poll its current route. Waits
 * match text by substring for up to 15 s.
 */
package app.selvivia.androidtv.ui.screens.person

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.AppUiState
import app.selvivia.androidtv.ui.DeviceState
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.ProfileNavGraphBuilder
import app.selvivia.androidtv.ui.RootPreservingNavHostController
import app.selvivia.androidtv.ui.composable
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import coil.ImageLoader
import coil.compose.LocalImageLoader
import coil.intercept.Interceptor
import coil.request.ErrorResult
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The person route from the route table (as details opens it), its person and credits from the stand-in metadata addon. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PersonRouteTest {
    /**
     * This is not a rule by itself; it runs only inside the RuleChain declared below.
     */
    private val rule = createComposeRule()
    /**
     * Started and stopped by the RuleChain, not at construction.
     */
    private val standIns = StandIns()

    // The screen is disposed before the stand-ins stop, so no request is left in flight.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIns).around(rule)

    /**
     * Each open reported by the graph's callback, as type to id; the callback's third argument is
     * dropped.
     */
    private val opened = mutableListOf<Pair<String, String>>()
    /**
     * Assigned inside setContent, so it may be read only after openRoute has composed.
     */
    private lateinit var nav: RootPreservingNavHostController

    private fun openRoute(route: String) {
        // app serves both as the image loader's context and as the nav controller's context.
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        // Art is not fetched, so no image download is left running when the stand-ins stop.
        val noArt = ImageLoader.Builder(app)
            .components { add(Interceptor { chain -> ErrorResult(null, chain.request, IllegalStateException("no art in tests")) }) }
            .build()
        // The Profile is built in place and passed to the graph; nothing is written to the user
        // settings repository first.
        val profile = Profile("p1", "Ana")
        rule.setContent {
            val factory = rememberSelviViaContainerViewModelFactory()
            // Kept by remember across recompositions, and stored in the field so tests can read
            // currentDestination.
            nav = remember { RootPreservingNavHostController(app) }
            // Only the second argument records anything, into opened. The other lambdas are
            // no-ops, and the view models come from the container factory.
            val routes = ProfileNavGraphBuilder(
                profile, { type, id, _ -> opened += type to id }, {}, { _, _, _ -> }, viewModel<FocusStateViewModel>(),
                viewModel(factory = factory), viewModel(factory = factory), viewModel(factory = factory), nav,
                mutableStateOf(emptyList()), { _, _, _ -> }, "start", mutableStateOf(ProfileSettings()), rememberCoroutineScope(),
                { _, _ -> }, mutableIntStateOf(0), {}, mutableStateOf(AppUiState(listOf(profile), profile, DeviceState.Pending, true)),
            )
            // Every image loaded under this provider goes through noArt, so each image request
            // ends as an ErrorResult.
            CompositionLocalProvider(LocalImageLoader provides noArt) {
                NavHost(nav, "start") {
                    composable("start") { }
                    routes(this)
                }
            }
            LaunchedEffect(Unit) { nav.navigate(route) }
        }
    }

    /**
     * Substring matching lets a fragment such as "Two engineers" match inside longer text.
     */
    private fun await(text: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun castMemberOnDetailsOpensTheirPageWhoseCreditOpensDetails() {
        // tt9900003 is a movie served by StandIns, and "Two engineers" appearing shows its details
        // page loaded.
        openRoute("details/movie/tt9900003")
        await("Two engineers")
        // The Cast & Crew entry is clicked through its semantics action, which needs only the
        // node's click action, not a touch.
        rule.onNode(hasText("Cast & Crew") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        await("Ines Carvalho")
        // The cast takeover of the default (immersive) details page: its cards take the select key.
        rule.onAllNodes(isFocusable() and hasText("Ines Carvalho", substring = true))[0]
            .requestFocus().performKeyInput { pressKey(Key.DirectionCenter) }
        // currentDestination reports the route pattern, not the filled-in path, so the check is
        // against "person/{personId}".
        rule.waitUntil(15_000) { nav.currentDestination?.route == "person/{personId}" }
        // The biography and two credits confirm that both the person and the filmography loaded.
        await("An invented actor and sometime director.")
        await("The Lantern Keeper Returns")
        await("Orbit of Small Things")
        // D-pad select on a focused poster opens its details.
        val poster = rule.onAllNodes(isFocusable() and hasAnyDescendant(hasText("Paper Comets")))[0]
        poster.requestFocus()
        poster.performKeyInput { pressKey(Key.DirectionCenter) }
        rule.waitUntil(15_000) { opened.isNotEmpty() }
        // The list must hold exactly one open, movie tt9900005; a second entry would fail this
        // equality.
        assertEquals(listOf("movie" to "tt9900005"), opened)
    }

    @Test
    fun roleChipFiltersTheFilmographyToADepartment() {
        // 503 is a person whose filmography includes both acting and directing credits.
        openRoute("person/503")
        await("Role · Acting")
        await("Orbit of Small Things")
        // Clicking the role chip lists the departments, and Directing is awaited before it is
        // clicked.
        rule.onNodeWithText("Role · Acting").performClick()
        await("Directing")
        rule.onNode(hasText("Directing") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        await("Role · Directing")
        // Orbit of Small Things leaves the list once Directing is chosen, while Paper Comets
        // stays.
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("Orbit of Small Things")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Paper Comets").assertExists()
    }

    @Test
    fun unknownPersonShowsTheErrorAndDismissGoesBack() {
        // 999 is not served, so loading fails with HTTP 404 and the screen shows its error with a
        // Dismiss action.
        openRoute("person/999")
        await("HTTP 404")
        rule.onNodeWithText("Unable to load").assertExists()
        // Dismiss returns to the empty "start" destination beneath the person route.
        rule.onNode(hasText("Dismiss") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(15_000) { nav.currentDestination?.route == "start" }
    }
}
