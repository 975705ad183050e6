/*
 * Renders DetailsScreen directly, without navigation, inside SelviViaTheme and composition locals
 * that give it library items, a single watchlist and recording watchlist actions. show passes the
 * app container's addon and meta repositories to the screen, so metadata and episodes come from
 * the fixture backend, while every art request fails at once. Adds and removes go to the added and
 * removed lists, which tests compare once the UI is idle. Season watch marks instead go through
 * the app's own library repository, which a test reads back. await polls up to ten seconds for a
 * substring match.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import coil.ImageLoader
import coil.compose.LocalImageLoader
import coil.intercept.Interceptor
import coil.request.ErrorResult
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.LocalWatchlists
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.theme.SelviViaTheme
import androidx.lifecycle.SavedStateHandle
import org.junit.Assert.assertEquals
import app.selvivia.androidtv.runBlocking
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The details route's screen against the stand-in addon and backend. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class DetailsScreenTest {
    private val standIns = StandIns()
    private val rule = createComposeRule()

    // The screen is disposed before the stand-ins stop, so no request is left in flight.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(standIns).around(rule)

    /**
     * Each entry pairs a title id with the list it was added to; only the first and third
     * callbacks record anything, the rest are no-ops.
     */
    private val added = mutableListOf<Pair<String, String>>()
    private val removed = mutableListOf<String>()
    private val actions = WatchlistActions(
        { id, listId, _, _, _, _ -> added += id to listId },
        { _, _ -> }, { id -> removed += id }, { _, _ -> }, { _, _ -> }, { _, _ -> }, { _, _ -> }, { _ -> }, { _, _ -> },
    )

    /**
     * library defaults to empty, so the title shows as unlisted; a test passes an entry to make it
     * already listed.
     */
    private fun show(type: String, id: String, library: Map<String, LibraryItem> = emptyMap()) {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        // Art is not fetched, so no image download is left running when the stand-ins stop.
        val noArt = ImageLoader.Builder(app)
            .components { add(Interceptor { chain -> ErrorResult(null, chain.request, IllegalStateException("no art in tests")) }) }
            .build()
        // A new profile as the wizard makes it, with the backend's default add-on, active.
        val profile = newProfile("Ana")
        // w1 is the only list, so the picker offers Favourites, and an item whose watchlistId is
        // w1 shows as listed in Favourites.
        val lists = listOf(Watchlist("w1", "Favourites", 0, 0))
        rule.setContent {
            SelviViaTheme {
                CompositionLocalProvider(
                    LocalImageLoader provides noArt,
                    LocalLibraryItems provides library,
                    LocalWatchlists provides lists,
                    LocalWatchlistActions provides actions,
                ) {
                    // Every navigation callback is a no-op. The FocusStateViewModel is built
                    // directly on an empty SavedStateHandle, not through a factory.
                    DetailsScreen(
                        profile, type, id, app.container.addonRepository, app.container.metaRepository,
                        onPlayStream = { _, _ -> }, onOpenTrailer = {}, onOpenPerson = {}, onOpenDetails = { _, _, _ -> },
                        onOpenCollection = {}, onSwitchLayout = {},
                        focusStateViewModel = FocusStateViewModel(SavedStateHandle()),
                    )
                }
            }
        }
    }

    /**
     * substring = true lets a short text such as a season count match inside a longer line.
     */
    private fun await(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun seriesShowsItsMetaAndItsEpisodesRow() {
        show("series", "tt9900101")
        // The overview text shows the meta has loaded; the season count is then checked without
        // waiting.
        await("Botanists in a sealed greenhouse")
        rule.onNodeWithText("2 seasons", substring = true).assertExists()

        // The episodes row is opened and awaited through an episode of the first season.
        rule.onNodeWithText("Episodes").performClick()
        await("Glasshouse 1x3")
    }

    @Test
    fun watchlistButtonAddsThroughTheListPicker() {
        show("movie", "tt9900001")
        await("Add to watchlist")
        // The button is found by its content description, not by text.
        rule.onNodeWithContentDescription("Add to watchlist").performClick()
        await("Favourites")
        rule.onNodeWithText("Favourites").performSemanticsAction(SemanticsActions.OnClick)
        // waitForIdle lets the click and its callback finish before added is read.
        rule.waitForIdle()
        // Exactly one add is expected: this title into list w1.
        assertEquals(listOf("tt9900001" to "w1"), added)
    }

    @Test
    fun listedTitleOffersRemovalFromItsList() {
        // inLibrary with watchlistId w1 makes the screen offer removal from Favourites instead of
        // adding.
        val item = LibraryItem("tt9900001", "movie", "The Lantern Keeper", null, inLibrary = true, watchlistId = "w1")
        show("movie", "tt9900001", mapOf("tt9900001" to item))
        await("Remove from Favourites")
        rule.onNodeWithContentDescription("Remove from Favourites").performClick()
        rule.waitForIdle()
        // The remove callback gets only the title id, so only that is recorded.
        assertEquals(listOf("tt9900001"), removed)
    }

    @Test
    fun seasonLongPressOpensItsMenuWhichMarksTheSeasonWatchedAndUnwatched() {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        show("series", "tt9900101")
        await("Botanists in a sealed greenhouse")
        rule.onNodeWithText("Episodes").performClick()
        await("Glasshouse 1x3")
        fun seasonMenu(entry: String) {
            // The season pill's long-click action opens its menu.
            rule.onNodeWithText("S2").performSemanticsAction(SemanticsActions.OnLongClick)
            await(entry)
            rule.onNodeWithText(entry).performSemanticsAction(SemanticsActions.OnClick)
            // The menu has closed before the season is pressed again.
            rule.waitUntil(10_000) { rule.onAllNodes(hasText(entry)).fetchSemanticsNodes().isEmpty() }
        }
        // This is the app's own repository, so marks from the season menu land in it and not in
        // the actions above.
        val library = app.container.libraryRepository
        seasonMenu("Mark season watched")
        // Three watched ids means every episode of season two is marked; runBlocking reads the
        // repository on each poll.
        rule.waitUntil(10_000) { runBlocking { library.getItem("tt9900101") }?.watchedIds?.size == 3 }
        // Sorting makes the check independent of the order the repository keeps the ids in.
        assertEquals(listOf("tt9900101:2:1", "tt9900101:2:2", "tt9900101:2:3"), runBlocking { library.getItem("tt9900101") }!!.watchedIds.sorted())
        seasonMenu("Mark season unwatched")
        // isNullOrEmpty accepts either a missing item or one with no watched ids left.
        rule.waitUntil(10_000) { runBlocking { library.getItem("tt9900101") }?.watchedIds.isNullOrEmpty() }
    }

    @Test
    fun scrollingEpisodesBackAfterPickingTheLastSeasonSelectsTheEarlierSeason() = scrollBackAfterPickingS2(times = 1)

    @Test
    fun scrollingEpisodesBackAfterPickingTheLastSeasonAgainSelectsTheEarlierSeason() = scrollBackAfterPickingS2(times = 2)

    /**
     * times is 1 or 2: a second press on S2 checks that a snap which moves nothing still leaves
     * the later scroll working.
     */
    private fun scrollBackAfterPickingS2(times: Int) {
        show("series", "tt9900101")
        await("Botanists in a sealed greenhouse")
        rule.onNodeWithText("Episodes").performClick()
        await("Glasshouse 1x3")
        // S2's first episode cannot be the first visible one: the row stops at its end first.
        // Picked again there, the snap moves nothing.
        repeat(times) {
            rule.onNodeWithText("S2").performSemanticsAction(SemanticsActions.OnClick)
            await("Glasshouse 2x3")
            rule.waitForIdle()
        }
        // The episodes row is the scrollable node that holds a season two episode; scrolling it to
        // index 0 shows the first episode of season one.
        rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Glasshouse 2x3", substring = true)))
            .performScrollToIndex(0)
        // Scrolling back is expected to select the earlier season, which the focus check below
        // proves.
        await("Glasshouse 1x1")
        // Up from an episode goes to the selected season's pill.
        rule.onNodeWithText("Glasshouse 1x1", substring = true).performSemanticsAction(SemanticsActions.RequestFocus)
        rule.onRoot().performKeyInput { pressKey(Key.DirectionUp) }
        // Focus must land on S1, not on S2, which was picked last.
        rule.onNodeWithText("S1").assertIsFocused()
    }
}
