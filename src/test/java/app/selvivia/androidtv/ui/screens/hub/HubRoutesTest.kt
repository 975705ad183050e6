/*
 * Drives the hub screens through the profile navigation graph against the StandIns backend. Each
 * test signs a new profile in, then composes a NavHost whose graph is an empty "start" destination
 * plus the routes from ProfileNavGraphBuilder. It then navigates to the route under test and polls
 * the semantics tree until titles served by StandIns appear. After every test, StandIns is closed
 * and the stored device token is cleared. The last test skips navigation and composes
 * HubScreenSurface directly with a hub it resolves itself.
 */
package app.selvivia.androidtv.ui.screens.hub

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.DrillInFamily
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.AppUiState
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.DeviceState
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.HubScreenSurface
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.ProfileNavGraphBuilder
import app.selvivia.androidtv.ui.RootPreservingNavHostController
import app.selvivia.androidtv.ui.composable
import app.selvivia.androidtv.ui.drillInRoute
import app.selvivia.androidtv.ui.drillInViewType
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The genres, hub_item and drill_in routes from the route table, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class HubRoutesTest {
    // Closed leniently: posters may still be loading from the stand-ins when a test ends.
    private val standIns = StandIns().start()

    /**
     * Runs after each test. runBlocking here is the app package's own helper, and it clears the
     * device token held by the user settings repository.
     */
    @After fun closeStandIns() {
        runCatching { standIns.close() }
        runBlocking { ApplicationProvider.getApplicationContext<SelviViaApplication>().container.userSettingsRepository.clearDeviceToken() }
    }
    @get:Rule val rule = createComposeRule()

    /**
     * Passes once any unmerged node's whole text, or its content description, equals [text].
     * useUnmergedTree reaches labels nested inside merged cards, and waitUntil throws after 30 s.
     */
    private fun waitForText(text: String) = rule.waitUntil(30_000) {
        rule.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** A new profile, active on a registered device, with [settings]. */
    private fun signIn(settings: ProfileSettings = ProfileSettings()): Profile {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        // This profile is the fallback: if the settings update returns null, the elvis returns it
        // without the given settings.
        val profile = newProfile("Ana")
        // As the settings screen edits: the value, then the dirty mark (a sync keeps dirty settings).
        return runBlocking {
            // The transform ignores the current settings and returns [settings] as the whole new
            // value. The call yields the updated profile, which signIn returns.
            app.container.userSettingsRepository.updateProfileSettings(profile.id) { settings }
                .also { app.container.userSettingsRepository.setSettingsDirty(true) }
        } ?: profile
    }

    /**
     * [settings] is used twice, once by signIn to store it on the profile and once as the mutable
     * settings state the graph reads.
     */
    private fun openRoute(route: String, settings: ProfileSettings = ProfileSettings()) {
        val profile = signIn(settings)
        rule.setContent {
            val factory = rememberSelviViaContainerViewModelFactory()
            val appViewModel: AppViewModel = viewModel(factory = factory)
            val context = LocalContext.current
            // remember keeps one controller across recompositions, so the back stack and the
            // NavHost built on it are not reset.
            val nav = remember { RootPreservingNavHostController(context) }
            // The lambda arguments are all no-ops, so any callback the routes invoke has no effect
            // here. Only the profile, the view models, nav, the start route name, the settings
            // state and the app state carry values.
            val routes = ProfileNavGraphBuilder(
                profile, { _, _, _ -> }, {}, { _, _, _ -> }, viewModel<FocusStateViewModel>(), viewModel<LibraryViewModel>(factory = factory),
                viewModel<SettingsViewModel>(factory = factory), appViewModel, nav, mutableStateOf(emptyList()), { _, _, _ -> }, "start",
                mutableStateOf(settings), rememberCoroutineScope(), { _, _ -> }, mutableIntStateOf(0), {},
                mutableStateOf(AppUiState(listOf(profile), profile, DeviceState.Pending, true)),
            )
            // routes(this) adds the profile routes to the same builder, so "start" and every
            // profile route form one graph under nav.
            NavHost(nav, "start") {
                composable("start") { }
                routes(this)
            }
            // LaunchedEffect(Unit) runs once, after the first composition in which NavHost has set
            // its graph, so navigate can resolve the route.
            LaunchedEffect(Unit) { nav.navigate(route) }
        }
    }

    @Test
    fun genresRouteShowsTheGenresAndTheirTitles() {
        openRoute("genres")
        // Comedy and Mystery are genre names. Waiting for both confirms the genre list loaded
        // before the applied genre's titles are checked.
        waitForText("Comedy")
        waitForText("Mystery")
        // The first genre (Drama) is applied: its section holds the stand-in's dramas.
        waitForText("Quiet Harbour")
    }

    @Test
    fun hubItemRouteShowsTheItemsTitles() {
        // Quiet Harbour is expected among the titles this hub item lists.
        openRoute("hub_item/decades/1990/1990s")
        waitForText("Quiet Harbour")
    }

    @Test
    fun drillInRouteRendersInItsFamilysLayout() {
        // Keywords is set to "chips" and Networks to "carousel". The assertions below show
        // drillInViewType reading the family's own field from the settings.
        val settings = ProfileSettings(drillInLayoutKeywords = "chips", drillInLayoutNetworks = "carousel")
        assertEquals("chips", drillInViewType(DrillInFamily.Keywords, settings))
        // A layout that is no hub view type, or no family at all, falls back to poster rows.
        assertEquals("poster_rows", drillInViewType(DrillInFamily.Networks, settings))
        assertEquals("poster_rows", drillInViewType(null, settings))
        // Companies default to poster rows: the company's titles on a board.
        openRoute(drillInRoute(DrillInFamily.Companies, "copperleaf-studio", "Copperleaf Studio"), settings)
        waitForText("Orbit of Small Things")
    }

    @Test
    fun chipsHubOffersItsItemsAndAChosenItemShowsItsTitles() {
        val profile = signIn()
        // resolveHub must find a "genres" hub from an empty list and a null second argument, since
        // !! throws otherwise. copy changes only its detailViewType, to "chips".
        val genres = resolveHub(emptyList(), null, "genres")!!.copy(detailViewType = "chips")
        rule.setContent { HubScreenSurface(genres, "Genres", profile, FocusStateViewModel(SavedStateHandle()), { _, _, _ -> }, {}) }
        // The first genre (Drama) is applied.
        waitForText("Quiet Harbour")
        // Clicking the Comedy chip applies that genre. Paper Comets is expected among its titles,
        // whereas Quiet Harbour came from the genre applied first.
        rule.onNodeWithText("Comedy", useUnmergedTree = true).performClick()
        waitForText("Paper Comets")
    }
}
