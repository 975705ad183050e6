/*
 * Runs the search route inside AppShell for a profile imported by another device's key, whose
 * stored searchSource is "addon". It checks addon results, switching between addon and native
 * search with the query kept, rail focus, and voice input. During composition it captures three
 * things for the tests. The first is the SettingsViewModel, whose settings both feed the graph and
 * are polled for searchSource. The second is the shell's open-drawer action, and the third is
 * every details open, in opened. StandIns is the outer rule of a RuleChain, and image requests are
 * failed by a Coil interceptor. Waits drain the main looper on every poll for up to 20 s.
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
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.lifecycle.compose.collectAsStateWithLifecycle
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
import app.selvivia.androidtv.ui.importedProfile
import app.selvivia.androidtv.ui.shell.AppShell
import app.selvivia.androidtv.ui.shell.LocalOpenNavDrawer
import app.selvivia.androidtv.ui.shell.NavDestination
import app.selvivia.androidtv.stubs.BackendStandIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.isFocused
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSpeechRecognizer

/**
 * The search route from the route table for a profile whose settings on the backend say
 * searchSource "addon" (another device's, added by its key), in the app's shell, against the stand-in addon.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-xhdpi")
class SearchRouteTest {
    /**
     * This is not a rule on its own; it runs inside the chain below, within StandIns.
     */
    private val rule = createComposeRule()
    private val standIns = StandIns()

    /**
     * StandIns is the outer rule, so it starts before the compose rule and stops after it has
     * finished.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIns).around(rule)

    private val opened = mutableListOf<Pair<String, String>>()
    /**
     * Set during composition; tests read it to check searchSource after a switch.
     */
    private lateinit var settingsModel: SettingsViewModel

    /**
     * Holds the shell's open-drawer action, read from LocalOpenNavDrawer inside the shell's
     * content.
     */
    private lateinit var openRail: () -> Unit

    private fun openSearch() {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        // Another device's profile, added by its key: that device searches through its addons
        // (its settings on the backend say searchSource "addon"), which the import brings in.
        val profile = importedProfile(BackendStandIn.OTHER_DEVICE_KEY)
        // Every image request fails at once through this interceptor, so no image download is
        // running when StandIns stops.
        val noArt = ImageLoader.Builder(app)
            .components { add(Interceptor { chain -> ErrorResult(null, chain.request, IllegalStateException("no art in tests")) }) }
            .build()
        rule.setContent { CompositionLocalProvider(LocalImageLoader provides noArt) {
            val factory = rememberSelviViaContainerViewModelFactory()
            val context = LocalContext.current
            val nav = remember { RootPreservingNavHostController(context) }
            // With the same owner and factory, viewModel returns the same instance on
            // recomposition, so the field keeps pointing at the one passed to the graph.
            settingsModel = viewModel(factory = factory)
            // The shell reads the profile's settings from the settings view model the same way.
            val settings = settingsModel.settings.collectAsStateWithLifecycle(ProfileSettings())
            // The collected settings state goes to the graph, so a searchSource change made
            // through settingsModel reaches the route.
            val routes = ProfileNavGraphBuilder(
                profile, { type, id, _ -> opened += type to id }, {}, { _, _, _ -> }, viewModel<FocusStateViewModel>(),
                viewModel(factory = factory), settingsModel, viewModel(factory = factory), nav, mutableStateOf(emptyList()),
                { _, _, _ -> }, "start", settings, rememberCoroutineScope(), { _, _ -> }, mutableIntStateOf(0), {},
                mutableStateOf(AppUiState(listOf(profile), profile, DeviceState.Pending, true)),
            )
            // In the app's shell, as the app shows its routes.
            AppShell("search", {}, profile, listOf(NavDestination("search", Icons.Filled.Search, "Search")), true, false, false) {
                // Read inside the shell's content lambda, where the shell supplies the value.
                openRail = LocalOpenNavDrawer.current
                NavHost(nav, "start") {
                    composable("start") { }
                    routes(this)
                }
            }
            LaunchedEffect(Unit) { nav.navigate("search") }
        } }
    }

    /**
     * Each poll first runs every main-looper task now due, then checks. Any failure, including
     * waitUntil's timeout, is rethrown as an AssertionError naming [what], with the original as
     * its cause.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = try {
        rule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            condition()
        }
    } catch (e: Throwable) {
        throw AssertionError("timed out waiting for $what", e)
    }

    /**
     * With substring set, a fragment such as "Top Movies" matches a row title that carries an
     * addon prefix.
     */
    private fun shows(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring = substring) or hasContentDescription(text, substring = substring))
            .fetchSemanticsNodes().isNotEmpty()

    /**
     * Replaces the whole text of the only node with a set-text action, the search field; onNode
     * fails if there is not exactly one.
     */
    private fun query(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun addonSearchShowsRowsPerCatalogOpensDetailsAndSwitchesToNativeWithTheQuery() {
        openSearch()
        waitFor("the addon search") { shows("Switch to native search") }

        // "al": Orbit of Small Things (Top Movies) and Signal Street (Top Series).
        query("al")
        // Rows from both catalogs appear, each labelled with the addon and catalog names.
        waitFor("rows from both catalogs") { shows("Stand-in Addon · Top Movies", true) && shows("Stand-in Addon · Top Series", true) }
        // The selected source's titles fill the grid.
        waitFor("the selected source's title") { shows("Orbit of Small Things") || shows("Signal Street") }

        // zzq matches nothing in either catalog.
        query("zzq")
        waitFor("no results") { shows("No results") }

        // An empty query clears the results and claims none.
        query("")
        // Both the empty-result message and the catalog rows go away.
        waitFor("the cleared results") { !shows("No results") && !shows("Top Movies", true) }

        query("lantern")
        waitFor("the lantern titles") { shows("The Lantern Keeper Returns") }
        val name = hasText("The Lantern Keeper") or hasContentDescription("The Lantern Keeper")
        val poster = rule.onAllNodes(isFocusable() and hasAnyDescendant(name))[0]
        poster.requestFocus()
        poster.performKeyInput { pressKey(Key.DirectionCenter) }
        waitFor("details") { opened.isNotEmpty() }
        // first(): only the first recorded open is checked.
        assertEquals("movie" to "tt9900001", opened.first())

        // The switch sets the profile's source to native; the native screen takes the query over.
        rule.onNode(hasText("Switch to native search") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        waitFor("native search with the query") {
            // Trending today must not show, because the native screen starts from the carried-over
            // query rather than its cold-open trending grid.
            settingsModel.settings.value.searchSource == "native" && !shows("Switch to native search") && !shows("Trending today") &&
                shows("The Lantern Keeper Returns")
        }
        // Focus stays on the screen (its action row), not on the rail.
        waitFor("the native screen's focus") { rule.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() }
        // No focused node carries the text Search, which is the rail item's label.
        rule.onNode(isFocused() and hasText("Search")).assertDoesNotExist()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the frosted drawer captures the screen behind it
    fun nativeSearchSettingsDrawerSwitchesToAddonSearchWithTheQuery() {
        openSearch()
        waitFor("the addon search") { shows("Switch to native search") }
        // The query is set before switching, so the native screen starts with lantern.
        query("lantern")
        rule.onNode(hasText("Switch to native search") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        waitFor("native search with the query") { settingsModel.settings.value.searchSource == "native" && shows("The Lantern Keeper Returns") }

        // The action row's last cell (after the 36 keys, mic, space and backspace) opens the drawer.
        rule.onAllNodes(hasClickAction())[39].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("the drawer") { shows("Search settings") }
        // Switching back stores searchSource "addon", and the addon field then holds lantern,
        // carried over from the native screen.
        rule.onNode(hasText("Switch to add-on search") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        waitFor("the addon search with the query") {
            settingsModel.settings.value.searchSource == "addon" && shows("Switch to native search") &&
                rule.onAllNodes(hasSetTextAction() and hasText("lantern")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the open rail draws its icons and backdrop
    fun theRailsForwardKeyEntersTheAddonSearchField() {
        openSearch()
        // The screen focuses its field once its catalogs are loaded; opened before that, the rail would lose
        // its focus to the field.
        waitFor("the field's first focus") { rule.onAllNodes(isFocused() and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // runOnIdle calls openRail on the UI thread once pending composition has settled.
        rule.runOnIdle { openRail() }
        // Opening the rail moves focus to its Search item.
        waitFor("the rail's focus") { rule.onAllNodes(isFocused() and hasText("Search")).fetchSemanticsNodes().isNotEmpty() }
        // Right from the focused rail item moves focus into the screen, landing on the addon
        // field.
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionRight) }
        waitFor("the field's focus") { rule.onAllNodes(isFocused() and hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun spokenQueryFromTheMicSearchesTheAddonCatalogs() {
        // A recognition service on the device and the microphone permission granted.
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(RecognitionService.SERVICE_INTERFACE),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "speech.standin"; name = "Recognizer" } },
        )
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openSearch()
        // In addon mode the mic is found by its Voice search content description.
        waitFor("the mic") { shows("Voice search") }
        rule.onNode(hasContentDescription("Voice search") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        // Results are delivered through the shadow of the recognizer created last.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("lantern"))
        })
        // The spoken text fills the field and also runs the addon search.
        waitFor("the spoken query's results") { 
            shows("The Lantern Keeper Returns") && rule.onAllNodes(hasSetTextAction() and hasText("lantern")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
