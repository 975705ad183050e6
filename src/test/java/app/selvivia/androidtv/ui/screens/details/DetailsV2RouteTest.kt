package app.selvivia.androidtv.ui.screens.details

import android.os.Looper
import android.view.KeyEvent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.activity.ComponentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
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
import app.selvivia.androidtv.ui.LibraryActions
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.LocalLibraryActions
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.WatchlistViewModel
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.LocalWatchlists
import app.selvivia.androidtv.ui.ProfileNavGraphBuilder
import app.selvivia.androidtv.ui.RootPreservingNavHostController
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.composable
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import coil.ImageLoader
import coil.compose.LocalImageLoader
import coil.intercept.Interceptor
import coil.request.ErrorResult
import kotlinx.coroutines.flow.first
import app.selvivia.androidtv.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The immersive details page, the default layout of a new profile, through the details route against the stand-ins. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-xhdpi")
class DetailsV2RouteTest {
    private val rule = createAndroidComposeRule<ComponentActivity>()
    private val standIns = StandIns()

    // The screen is disposed before the stand-ins stop, so no request is left in flight.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIns).around(rule)

    private lateinit var nav: RootPreservingNavHostController
    private val played = mutableListOf<Pair<String, String?>>()
    private val opened = mutableListOf<Pair<String, String>>()
    private val marked = mutableListOf<String>()
    private val libraryActions = LibraryActions(
        { id, _, _, _, _ -> marked += "watched $id" }, { _ -> }, { id, _ -> marked += "unwatched $id" }, { _ -> }, { _ -> }, { _ -> },
    )

    private var profile: Profile? = null
    private var layout: () -> String = { "" }

    private fun openRoute(route: String) {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        // A new profile, made as the wizard makes it: its details layout is the default one.
        val profile = newProfile("Ana").also { this.profile = it }
        // Art is not fetched, so no image download is left running when the stand-ins stop.
        val noArt = ImageLoader.Builder(app)
            .components { add(Interceptor { chain -> ErrorResult(null, chain.request, IllegalStateException("no art in tests")) }) }
            .build()
        rule.setContent {
            val factory = rememberSelviViaContainerViewModelFactory()
            nav = remember { RootPreservingNavHostController(app) }
            val settingsModel: SettingsViewModel = viewModel(factory = factory)
            val libraryModel: LibraryViewModel = viewModel(factory = factory)
            // The app's own add to a list, which the page then shows from the library.
            val watchlistModel: WatchlistViewModel = viewModel(factory = factory)
            val libraryItems = libraryModel.allItems.collectAsStateWithLifecycle(emptyMap())
            val watchlists = watchlistModel.watchlists.collectAsStateWithLifecycle(emptyList())
            val settings = settingsModel.settings.collectAsStateWithLifecycle(ProfileSettings())
            layout = { settings.value.detailsLayout }
            val routes = ProfileNavGraphBuilder(
                profile, { type, id, _ -> opened += type to id }, {}, { _, _, _ -> }, viewModel<FocusStateViewModel>(),
                libraryModel, settingsModel, viewModel(factory = factory), nav,
                mutableStateOf(emptyList()), { _, _, _ -> }, "start", settings, rememberCoroutineScope(),
                { item, _ -> played += item.imdbId to item.currentVideoId }, mutableIntStateOf(0), {},
                mutableStateOf(AppUiState(listOf(profile), profile, DeviceState.Pending, true)),
            )
            CompositionLocalProvider(
                LocalImageLoader provides noArt,
                LocalLibraryActions provides libraryActions,
                LocalWatchlists provides watchlists.value,
                LocalLibraryItems provides libraryItems.value,
                LocalWatchlistActions provides WatchlistActions(
                    watchlistModel::addToWatchlist,
                    { _, _ -> }, watchlistModel::removeFromWatchlist, { _, _ -> }, watchlistModel::createWatchlist, { _, _ -> }, { _, _ -> }, { _ -> }, { _, _ -> },
                ),
            ) {
                NavHost(nav, "start") {
                    composable("start") { }
                    routes(this)
                }
            }
            LaunchedEffect(Unit) { nav.navigate(route) }
        }
    }

    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun await(text: String) = waitFor { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Focuses the button, row or poster showing [label] (as text, in a child or as its icon's description) and presses select. */
    private fun click(label: String) {
        val shows = hasText(label, substring = true) or hasContentDescription(label)
        val node = (shows or hasAnyDescendant(shows)) and isFocusable()
        waitFor { rule.onAllNodes(node).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(node)[0].requestFocus().performKeyInput { pressKey(Key.DirectionCenter) }
    }

    /** Back closes a takeover as the remote's Back key does. */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun movieShowsMetaAndFactsPlaysAndPicksAStream() {
        openRoute("details/movie/tt9900003")
        await("Two engineers shrink a space station")
        await("2021 · Science Fiction, Comedy · 97 min · ★ 7.1")
        await("Ines Carvalho")
        // Play has focus when the page opens; the remote's select key presses it.
        waitFor { rule.onAllNodes(isFocused() and hasText("Play")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(isFocused() and hasText("Play")).performKeyInput { pressKey(Key.DirectionCenter) }
        waitFor { played.isNotEmpty() }
        assertEquals("tt9900003" to "tt9900003", played.single())

        click("Streams")
        _state = null
        click("Stand-in 720p")
        waitFor { nav.currentDestination?.route == "player/{url}/{title}" }
        // The player plays the launch state the pick left: this title and the picked stream.
        assertEquals("tt9900003" to "Stand-in 720p", _state?.contentId to _state?.currentStream?.name)
    }

    @Test
    fun seriesEpisodesTakeoverListsBothSeasonsAndPlaysAnEpisode() {
        openRoute("details/series/tt9900101")
        await("Botanists in a sealed greenhouse")
        waitFor { rule.onAllNodes(isFocused() and hasText("Play S1E1")).fetchSemanticsNodes().isNotEmpty() }
        // Left from the leftmost buttons reaches the page's focus anchor, which passes focus on to Play.
        listOf(hasText("Episodes"), hasContentDescription("Not for me")).forEach { leftmost ->
            rule.onNode(leftmost and isFocusable()).requestFocus().performKeyInput { pressKey(Key.DirectionLeft) }
            waitFor { rule.onAllNodes(isFocused() and hasText("Play S1E1")).fetchSemanticsNodes().isNotEmpty() }
        }
        click("Episodes")
        await("Season 2")
        await("Glasshouse 1x3")
        // Focusing Season 2 shows its episodes; Right enters them and select plays the focused one.
        rule.onNode(hasText("Season 2") and isFocusable()).requestFocus().performKeyInput { pressKey(Key.DirectionRight) }
        waitFor { rule.onAllNodes(isFocused() and hasText("Glasshouse 2x1", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // Select held on the episode opens its menu; marked watched there, its row shows the watched badge.
        val episode = rule.onNode(isFocusable() and hasText("Glasshouse 2x1", substring = true))
        rule.mainClock.autoAdvance = false
        episode.performKeyInput { keyDown(Key.DirectionCenter) }
        rule.mainClock.advanceTimeBy(600)
        episode.performKeyInput { keyUp(Key.DirectionCenter) }
        rule.mainClock.autoAdvance = true
        val mark = hasText("Mark episode watched") and isFocusable()
        waitFor { rule.onAllNodes(mark).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(mark).requestFocus().performKeyInput { pressKey(Key.DirectionCenter) }
        waitFor { rule.onAllNodes(hasText("Glasshouse 2x1", substring = true) and hasContentDescription("Watched")).fetchSemanticsNodes().isNotEmpty() }
        episode.requestFocus().performKeyInput { pressKey(Key.DirectionDown); pressKey(Key.DirectionCenter) }
        waitFor { played.isNotEmpty() }
        assertEquals("tt9900101" to "tt9900101:2:2", played.single())
    }

    @Test
    fun castOpensAPersonAndSimilarTitlesOpenAnotherTitle() {
        openRoute("details/movie/tt9900001")
        // The page has placed its first focus (on Play) before a button is pressed.
        waitFor { rule.onAllNodes(isFocused() and hasText("Play")).fetchSemanticsNodes().isNotEmpty() }
        click("Similar titles")
        click("Quiet Harbour")
        waitFor { opened.isNotEmpty() }
        assertEquals("movie" to "tt9900004", opened.single())

        back()
        rule.onNode(hasText("Cast & Crew") and isFocusable()).requestFocus().performKeyInput { pressKey(Key.DirectionCenter) }
        // The takeover takes focus on its first card, which the remote's select key opens.
        val mara = isFocused() and (hasText("Mara Lindqvist") or hasAnyDescendant(hasText("Mara Lindqvist")))
        waitFor { rule.onAllNodes(mara).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(mara).performKeyInput { pressKey(Key.DirectionCenter) }
        waitFor { nav.currentDestination?.route == "person/{personId}" }
        assertEquals("501", nav.currentBackStackEntry?.arguments?.getString("personId"))
        // Back from the person reopens the cast takeover on that person.
        rule.runOnUiThread { nav.popBackStack() }
        waitFor { rule.onAllNodes(mara).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun reviewsReactionsWatchedWatchlistAndTrailer() {
        openRoute("details/movie/tt9900001")
        waitFor { rule.onAllNodes(isFocused() and hasText("Play")).fetchSemanticsNodes().isNotEmpty() }
        click("Reviews")
        await("Slow, patient and worth every minute")
        back()
        // Closing the takeover gives focus back to the page's explore row.
        waitFor { rule.onAllNodes(isFocused() and hasText("Cast & Crew")).fetchSemanticsNodes().isNotEmpty() }

        click("Like")
        waitFor { standIns.backend.accounts.getValue(profile!!.profileKey).reactions.isNotEmpty() }
        click("Mark watched")
        waitFor { marked.isNotEmpty() }
        assertEquals(listOf("watched tt9900001"), marked)
        // A new profile has no list yet: the picker makes one, named with the keyboard's action key.
        click("Add to watchlist")
        click("Create new list")
        waitFor { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("Weekend")
        rule.onNode(hasSetTextAction()).performImeAction()
        // The title, new to the library, shows as listed once added, the card closed and focus back on its button.
        val listed = hasContentDescription("Remove from Weekend")
        waitFor {
            rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() &&
                rule.onAllNodes(isFocused() and (listed or hasAnyDescendant(listed))).fetchSemanticsNodes().isNotEmpty()
        }
        // Taken off the list, it is out of the watchlist again.
        click("Remove from Weekend")
        waitFor { rule.onAllNodes(hasContentDescription("Add to watchlist")).fetchSemanticsNodes().isNotEmpty() }
        // The picker opens on its list; Down from that last row leaves focus in the drawer, where select adds to it.
        click("Add to watchlist")
        waitFor { rule.onAllNodes(isFocused() and hasText("Weekend")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionDown) }
        rule.onNode(isFocused()).performKeyInput { pressKey(Key.DirectionCenter) }
        // Closing the drawer gives focus back to the page's watchlist button.
        waitFor { rule.onAllNodes(isFocused() and (listed or hasAnyDescendant(listed))).fetchSemanticsNodes().isNotEmpty() }
        _state = null   // another test's launch state is not this page's
        click("Trailer")
        waitFor { nav.currentDestination?.route == "trailer_embed" }
        // The trailer screen plays the launch state the page set for this title.
        assertEquals("tt9900001", _state?.trailerImdbId)
    }

    @Test
    fun settingsSwitchToTheClassicPageAndBack() {
        openRoute("details/movie/tt9900001")
        waitFor { rule.onAllNodes(isFocused() and hasText("Play")).fetchSemanticsNodes().isNotEmpty() }
        click("Settings")
        click("Switch to the classic details page")
        waitFor { runBlocking { storedLayout() } == "classic" && layout() == "classic" }
        rule.waitForIdle()
        // The classic page places its first focus on Play twice (its focus anchor at once, its first-load
        // effect a moment later), so its Settings is pressed through its click action, which that second
        // placement cannot take from it.
        waitFor { rule.onAllNodes(isFocused() and hasText("Play", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasContentDescription("Settings") and isFocusable()).performSemanticsAction(SemanticsActions.OnClick)
        click("Switch to the new details page")
        // The route picks the page from the settings it shows, so the classic page is gone once they say v2.
        waitFor { runBlocking { storedLayout() } == "v2" && layout() == "v2" }
        // The immersive page places its first focus on Play, not on its explore row.
        waitFor { rule.onAllNodes(isFocused() and hasText("Play")).fetchSemanticsNodes().isNotEmpty() }
        click("Settings")
        await("Switch to the classic details page")
    }

    @Test
    fun aTitleWithoutStreamsShowsTheEmptyPicker() {
        openRoute("details/movie/tt9900004")
        await("A fishing town votes")
        click("Streams")
        await("No streams found.")
        // With no row to focus, its filter takes focus, and the remote's Back closes the takeover.
        waitFor { rule.onAllNodes(isFocused() and (hasText("0 streams") or hasText("Stand-in Addon"))).fetchSemanticsNodes().isNotEmpty() }
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { a -> rule.runOnUiThread { rule.activity.dispatchKeyEvent(KeyEvent(a, KeyEvent.KEYCODE_BACK)) } }
        waitFor { rule.onAllNodes(hasText("No streams found.")).fetchSemanticsNodes().isEmpty() }
    }

    private suspend fun storedLayout(): String? =
        ApplicationProvider.getApplicationContext<SelviViaApplication>().container.userSettingsRepository.activeProfile.first()
            ?.settings?.detailsLayout

}
