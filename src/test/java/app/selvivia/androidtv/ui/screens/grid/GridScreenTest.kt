/*
 * Drives the sidebar screen routes and GridScreen through a Compose test rule on a landscape
 * TV-sized Robolectric device, backed by the StandIns addon and backend. Catalog rows are first
 * saved for the active profile into the catalog DataStore, then a SidebarScreen referencing them
 * is composed, and waitFor polls semantics (idling the looper) until titles, menus or focus
 * appear. Focus tests share one FocusStateViewModel and a provided content FocusRequester while
 * toggling the route out of and back into composition, so any restored focus comes from that
 * shared state. Library and watchlist tests own their view models through a ViewModelStore cleared
 * in finally.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertIsNotFocused
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.data.catalogDefinitionDataStore
import app.selvivia.androidtv.data.saveCatalog
import app.selvivia.androidtv.data.SyncResult
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ScreenSpec
import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.stubs.AddonProtocol
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.SelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.WatchlistViewModel
import app.selvivia.androidtv.ui.SidebarScreenRoute
import app.selvivia.androidtv.ui.loadHubGridSections
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.screens.hub.resolveHub
import app.selvivia.androidtv.ui.screens.library.LibraryBoardRow
import app.selvivia.androidtv.ui.screens.library.libraryBoardRows
import app.selvivia.androidtv.runBlocking
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class GridScreenTest {
    // The stand-ins close after the composition is gone, so no poster load is left in flight.
    @get:Rule(order = 0) val standIns = StandIns()
    /**
     * Order 1 makes the compose rule the inner rule, so its composition is torn down before the
     * order-0 StandIns rule closes.
     */
    @get:Rule(order = 1) val rule = createComposeRule()

    /**
     * A getter, so each use fetches the application context of the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<SelviViaApplication>()
    private lateinit var profile: Profile

    /**
     * Builds an addon catalog row aimed at the StandIns addon manifest; homeOrder and
     * discoverOrder equal the id, so rows keep their id order, and sourceId takes the form addon
     * id, type, then "top".
     */
    private fun addonRow(id: Int, type: String, name: String) = CatalogDefinition(
        id = id, source = "addon", sourceId = "${AddonProtocol.ADDON_ID}:$type:top", mediaType = type, name = name,
        sort = "default", showHome = true, showDiscover = true, homeOrder = id, discoverOrder = id,
        sourceMeta = CatalogSourceMeta.Addon("${standIns.addonUrl}/manifest.json", "Stand-in Addon", AddonProtocol.ADDON_ID, "top", type),
    )

    /**
     * Every test gets a fresh active profile; its id keys the saved catalogs and its profileKey
     * the backend account.
     */
    @Before fun activeProfile() {
        profile = newProfile("Ana")
    }

    /**
     * Polls the condition up to 600 times, 25 ms apart; on timeout check throws with the unmerged
     * semantics tree, wrapped in runCatching so a missing root does not hide the timeout message.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        var tries = 0
        while (!condition()) {
            check(tries++ < 600) { "timed out waiting for $what: " + runCatching { rule.onRoot(useUnmergedTree = true).printToString() }.getOrNull() }
            ShadowLooper.idleMainLooper()
            Thread.sleep(25)
        }
    }

    /**
     * True if any node in the unmerged tree carries the text either as visible text or as a
     * content description, which covers posters that only describe themselves.
     */
    private fun shows(text: String) =
        rule.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Saves a single addon movie row with id 1 for the profile, then returns screen 10 whose rail
     * lists that row id, so the route "10" resolves to it.
     */
    private fun picksScreen(viewType: String): SidebarScreen {
        runBlocking {
            app.catalogDefinitionDataStore.edit { prefs ->
                app.container.catalogRepository.saveCatalog(prefs, profile.id, listOf(addonRow(1, "movie", "Top Movies")), null, emptyList())
            }
        }
        return SidebarScreen(id = 10, name = "Picks", viewType = viewType, rowCatalogIds = listOf(1))
    }

    /**
     * Returns a reader rather than the count, because the local home counter keeps changing after
     * composition and the tests read it later.
     */
    private fun openScreen(viewType: String): () -> Int {
        val screen = picksScreen(viewType)
        var home = 0
        rule.setContent {
            // The last callback counts requests to go home, which the route makes when it cannot
            // show the screen.
            SidebarScreenRoute("10", listOf(screen), profile, FocusStateViewModel(SavedStateHandle()), { _, _, _ -> }, null, { _, _, _ -> }, {}, { home++ })
        }
        return { home }
    }

    @Test fun gridScreenRouteShowsTheItemsOfItsAddonRow() {
        val home = openScreen("grid")
        // The condition idles Compose on every try, so recompositions from finished loads are
        // applied before checking.
        waitFor("the addon's movies") { rule.waitForIdle(); shows("Quiet Harbour") }
        assertTrue(shows("The Lantern Keeper"))
        assertEquals(0, home())
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the menu's icons are drawn into bitmaps
    @Test fun heldGridPostersHideAsksForConfirmation() {
        openScreen("grid")
        waitFor("the addon's movies") { rule.waitForIdle(); shows("Quiet Harbour") }
        val quietHarbour = hasAnyDescendant(hasText("Quiet Harbour") or hasContentDescription("Quiet Harbour"))
        val poster = rule.onAllNodes(isFocusable() and quietHarbour)[0]
        // Requests focus again on each failed try, since the poster may not keep focus until the
        // grid has settled.
        waitFor("the poster's focus") { rule.onAllNodes(isFocused() and quietHarbour).fetchSemanticsNodes().isNotEmpty().also { if (!it) poster.requestFocus() } }
        // Holds Center for 600 ms of the Compose main clock between key down and key up so the
        // press counts as held, which opens the poster's menu instead of the title.
        poster.performKeyInput { keyDown(Key.DirectionCenter) }
        rule.mainClock.advanceTimeBy(600)
        poster.performKeyInput { keyUp(Key.DirectionCenter) }
        waitFor("the poster menu") { rule.waitForIdle(); shows("Mark watched") }
        // The click action picks the menu's Hide entry over any other node with the same text.
        rule.onNode(hasText("Hide") and hasClickAction()).performClick()
        waitFor("the hide confirmation") { rule.waitForIdle(); shows("Hide this title? It will no longer appear in your rows.") }
    }

    /**
     * Same addon row shown as poster rows: the row's name must appear as a row heading alongside
     * its titles, and the route must not fall back to home.
     */
    @Test fun posterRowsScreenRouteShowsItsRowsOnABoard() {
        val home = openScreen("poster_rows")
        waitFor("the addon's movies") { rule.waitForIdle(); shows("Quiet Harbour") }
        assertTrue(shows("Top Movies"))
        assertEquals(0, home())
    }

    @Test fun libraryScreenShowsTheProfilesSavedTitlesAndHistory() {
        val c = app.container
        runBlocking {
            // Quiet Harbour is saved to the library while Glasshouse is only watched, so the saved
            // title must show in the library rows.
            c.libraryRepository.upsertItem(LibraryItem(imdbId = "tt9900004", type = "movie", name = "Quiet Harbour", poster = null, inLibrary = true, inLibraryAt = 5))
            c.libraryRepository.upsertItem(LibraryItem(imdbId = "tt9900101", type = "series", name = "Glasshouse", poster = null, lastWatchedAt = 9))
        }
        // Held by a store that is cleared at the end, so none of its work outlives the test.
        val store = ViewModelStore()
        val library = libraryViewModel(store)
        rule.setContent {
            // Route "3" matches the LIBRARY screen's id, and the library view model built here is
            // passed in rather than one the route would create.
            SidebarScreenRoute("3", listOf(LIBRARY), profile, FocusStateViewModel(SavedStateHandle()), { _, _, _ -> }, library, { _, _, _ -> }, {}, {})
        }
        try {
            waitFor("the library rows") { rule.waitForIdle(); shows("Quiet Harbour") }
            assertTrue(shows("All movies"))
        } finally {
            store.clear()
        }
    }

    /**
     * Creates the LibraryViewModel inside the given store through an initializer factory, so
     * clearing the store clears the model and its coroutines.
     */
    private fun libraryViewModel(store: ViewModelStore) = app.container.let { c ->
        ViewModelProvider.create(store, viewModelFactory {
            initializer {
                LibraryViewModel(
                    app, c.metaRepository, c.cwEnrichmentRepository, c.userSettingsRepository, c.libraryRepository,
                    c.watchlistRepository, c.syncService, c.savedCollectionRepository, c.reactionsRepository,
                )
            }
        })[LibraryViewModel::class]
    }

    /**
     * Marked by systemKey "library" rather than a viewType, and given id 3.
     */
    private val LIBRARY = SidebarScreen(id = 3, name = "Library", systemKey = "library")

    @Test fun libraryComesBackWithFocusOnItsRowBelowTheFold() {
        val c = app.container
        runBlocking {
            // Paper Comets goes into the new Weekend list, which gives the list its own row after
            // the movies, series and history rows.
            val list = c.watchlistRepository.createWatchlist("Weekend")
            c.libraryRepository.upsertItem(LibraryItem(imdbId = "tt9900004", type = "movie", name = "Quiet Harbour", poster = null, inLibrary = true, inLibraryAt = 5))
            c.libraryRepository.upsertItem(LibraryItem(imdbId = "tt9900101", type = "series", name = "Glasshouse", poster = null, inLibrary = true, lastWatchedAt = 9))
            c.libraryRepository.upsertItem(LibraryItem(imdbId = "tt9900005", type = "movie", name = "Paper Comets", poster = null, inLibrary = true, watchlistId = list.id))
        }
        val store = ViewModelStore()
        val library = libraryViewModel(store)
        val focusState = FocusStateViewModel(SavedStateHandle())
        val content = FocusRequester()
        // Toggling shown removes the route from composition and brings it back, standing in for
        // leaving the screen and returning; focusState and the content requester outlive the
        // toggle.
        var shown by mutableStateOf(true)
        rule.setContent {
            CompositionLocalProvider(LocalContentFocusRequester provides content) {
                if (shown) SidebarScreenRoute("3", listOf(LIBRARY), profile, focusState, { _, _, _ -> }, library, { _, _, _ -> }, {}, {})
            }
        }
        // Matches a focused node whose descendants include the title, since focus sits on the
        // poster container rather than its text.
        fun focusedOn(title: String) = rule.onAllNodes(isFocused() and hasAnyDescendant(hasText(title)), useUnmergedTree = true)
            .fetchSemanticsNodes().isNotEmpty()
        try {
            // Down from the first row to the list's row (movies, series, history, Weekend), below the fold; then away and back.
            waitFor("the first row in focus") { rule.waitForIdle(); runCatching { content.requestFocus() }; focusedOn("Quiet Harbour") }
            waitFor("the list's title in focus") {
                // Each try presses Down once on whatever holds focus, stepping row by row until
                // the list's row is reached.
                rule.onNode(isFocused(), useUnmergedTree = true).performKeyInput { pressKey(Key.DirectionDown) }
                rule.waitForIdle()
                focusedOn("Paper Comets")
            }
            shown = false
            // Idling between the two writes lets the route leave composition fully before it is
            // composed again.
            rule.waitForIdle()
            shown = true
            // The rail's Right asks for the content requester, which the row that had focus holds.
            waitFor("the list's title in focus again") { rule.waitForIdle(); runCatching { content.requestFocus() }; focusedOn("Paper Comets") }
        } finally {
            store.clear()
        }
    }

    /**
     * Checks that a chips screen returns with focus on the title that was opened, using the shared
     * focusState across the toggle.
     */
    @Test fun chipsScreenComesBackFromATitleWithFocusOnIt() {
        val screen = picksScreen("chips")
        val focusState = FocusStateViewModel(SavedStateHandle())
        val content = FocusRequester()
        var shown by mutableStateOf(true)
        rule.setContent {
            CompositionLocalProvider(LocalContentFocusRequester provides content) {
                // Opening a title leaves the screen, as the details route does.
                if (shown) SidebarScreenRoute("10", listOf(screen), profile, focusState, { _, _, _ -> shown = false }, null, { _, _, _ -> }, {}, {})
            }
        }
        fun focusedOn(title: String) = rule.onAllNodes(isFocused() and hasAnyDescendant(hasText(title) or hasContentDescription(title)), useUnmergedTree = true)
            .fetchSemanticsNodes().isNotEmpty()
        waitFor("the first title in focus") { rule.waitForIdle(); runCatching { content.requestFocus() }; focusedOn("Quiet Harbour") }
        // Right moves from the first title to the second, so the restored focus differs from the
        // default first position.
        rule.onNode(isFocused(), useUnmergedTree = true).performKeyInput { pressKey(Key.DirectionRight) }
        waitFor("the second title in focus") { rule.waitForIdle(); focusedOn("The Lantern Keeper") }
        rule.onNode(isFocused(), useUnmergedTree = true).performKeyInput { pressKey(Key.DirectionCenter) }
        waitFor("the title opened") { rule.waitForIdle(); !shown }
        shown = true
        // Shown again with the same focusState; the content requester must land back on the opened
        // title, not the first one.
        waitFor("the opened title in focus again") { rule.waitForIdle(); runCatching { content.requestFocus() }; focusedOn("The Lantern Keeper") }
    }

    @Test fun chipsScreenLeavesOutATitleTheUserHid() {
        // A chips screen over the stand-in's drama movies: The Lantern Keeper, its sequel and Quiet Harbour (hidden).
        val drama = CatalogDefinition(1, "preset", "genre:drama:movie", "movie", "Drama", "default", true, true, 1, 1)
        runBlocking {
            // Hidden before the catalog is saved and the screen composed, so the first load
            // already excludes it.
            app.container.syncService.hideTitle("tt9900004")
            app.catalogDefinitionDataStore.edit { prefs ->
                app.container.catalogRepository.saveCatalog(prefs, profile.id, listOf(drama), null, emptyList())
            }
        }
        val screen = SidebarScreen(id = 10, name = "Picks", viewType = "chips", rowCatalogIds = listOf(1))
        rule.setContent { SidebarScreenRoute("10", listOf(screen), profile, FocusStateViewModel(SavedStateHandle()), { _, _, _ -> }, null, { _, _, _ -> }, {}, {}) }
        // Waiting for the sequel proves the drama row has loaded, so the absence checked next is
        // not just a pending load.
        waitFor("the drama movies") { rule.waitForIdle(); shows("The Lantern Keeper Returns") }
        assertFalse(shows("Quiet Harbour"))
    }

    /**
     * Calls libraryBoardRows directly with five items and one list sorted by title ascending;
     * names equal the ids so the sort order can be read off the ids.
     */
    @Test fun libraryRowsSplitSavedTitlesByTypeListHistoryNewestFirstAndSortEachList() {
        fun item(id: String, type: String, saved: Boolean, watchedAt: Long, list: String? = null) =
            LibraryItem(imdbId = id, type = type, name = id, poster = null, inLibrary = saved, lastWatchedAt = watchedAt, watchlistId = list)
        val rows = libraryBoardRows(
            listOf(item("m1", "movie", true, 5), item("s1", "series", true, 0), item("m2", "movie", false, 9),
                item("m4", "movie", false, 0, "w"), item("m3", "movie", false, 0, "w")),
            emptyList(),
            listOf(Watchlist("w", "Weekend", 0, 0, sortOrder = "title_asc")),
        )
        // m1 and s1 are saved, giving the movies and series rows; the list row's id is the list id
        // prefixed with watchlist_.
        assertEquals(listOf("movies", "series", "watch_history", "watchlist_w"), rows.map { it.rowId })
        // Watched at 9 and 5, m2 then m1, newest first; items with lastWatchedAt 0 (s1, m4, m3) do
        // not appear in history.
        assertEquals(listOf("m2", "m1"), (rows[2] as LibraryBoardRow.WatchHistory).items.map { it.imdbId })
        // A list's row keeps the order its Sort (Settings → Watchlists) chose.
        assertEquals(listOf("m3", "m4"), (rows[3] as LibraryBoardRow.WatchlistRow).items.map { it.imdbId })
    }

    @Test fun listRowShowsTheTitleAddedLastFirstAfterASync() {
        val c = app.container
        val store = ViewModelStore()
        // Built through the container factory inside the store, which is cleared in finally.
        val lists = ViewModelProvider(store, SelviViaContainerViewModelFactory(app))[WatchlistViewModel::class.java]
        val list = runBlocking { c.watchlistRepository.createWatchlist("Weekend") }
        // A title counts as pushed once the backend account for this profile holds a watchlistId
        // on its library record.
        fun pushed(id: String) = standIns.backend.accounts[profile.profileKey]?.library?.get(id)?.get("watchlistId") != null
        try {
            // Added from the list picker a moment apart (the app stamps whole seconds), each pushed, then a sync.
            lists.addToWatchlist("tt9900001", list.id, "movie", "The Lantern Keeper")
            waitFor("the first push") { pushed("tt9900001") }
            // Sleeping past a second gives the second addition a later whole-second stamp than the
            // first, so newest-first order is decidable.
            Thread.sleep(1_100)
            lists.addToWatchlist("tt9900005", list.id, "movie", "Paper Comets")
            waitFor("the second push") { pushed("tt9900005") }
            runBlocking {
                // Syncs the profile with the stored device token, which the !! requires to be
                // present; the sync must report Success before local items are read.
                assertTrue(c.syncService.syncProfile(profile.profileKey, c.userSettingsRepository.deviceToken.first()!!, null) is SyncResult.Success)
                val items = c.libraryRepository.getAllItemsForProfile(profile.id)
                // Date added (newest first), the list's default Sort.
                val row = libraryBoardRows(items, emptyList(), c.watchlistRepository.watchlists.first()).last() as LibraryBoardRow.WatchlistRow
                assertEquals(listOf("Paper Comets", "The Lantern Keeper"), row.items.map { it.name })
            }
        } finally {
            store.clear()
        }
    }

    /**
     * Route "99" matches no screen id (the only screen has id 11, with an unknown view type), so
     * the route calls home exactly once.
     */
    @Test fun unknownScreenOrViewTypeReturnsHome() {
        var home = 0
        rule.setContent {
            SidebarScreenRoute("99", listOf(SidebarScreen(id = 11, name = "Odd", viewType = "carousel")), profile,
                FocusStateViewModel(SavedStateHandle()), { _, _, _ -> }, null, { _, _, _ -> }, {}, { home++ })
        }
        rule.waitForIdle()
        assertEquals(1, home)
    }

    /**
     * Shows GridScreen over a single source that always returns the given spec result, with no
     * target and not as the root screen.
     */
    private fun showGrid(result: ScreenSpecResult) = rule.setContent {
        GridScreen(GridScreenSource.Single { result }, { _, _, _ -> }, {}, providerSettings = getProviderSyncSettings(profile),
            target = null, isRoot = false, focusState = FocusStateViewModel(SavedStateHandle()))
    }

    @Test fun specErrorIsShownInsteadOfTheGrid() {
        showGrid(ScreenSpecResult.Error("Screen failed"))
        waitFor("the error") { rule.waitForIdle(); shows("Screen failed") }
        // The error takes the grid's place, so the empty-rows message must not show as well.
        assertFalse(shows("Nothing here yet"))
    }

    @Test fun specWithoutRowsShowsNothingHere() {
        showGrid(ScreenSpecResult.Available(ScreenSpec("Picks", emptyList())))
        waitFor("the empty message") { rule.waitForIdle(); shows("Nothing here yet") }
    }

    /**
     * A sectioned Genres grid: the first Center moves focus from the genre rail entry into Drama's
     * rows, the second from the row into the grid.
     */
    @Test fun centerOnAGenreEntersItsRowsAndCenterOnARowEntersTheGrid() {
        val hub = resolveHub(emptyList(), null, "genres")!!
        val c = app.container
        rule.setContent {
            GridScreen(GridScreenSource.Sectioned("Genres") { loadHubGridSections(hub, c.catalogRepository, c.genreScreenRepository, app) },
                { _, _, _ -> }, {}, providerSettings = getProviderSyncSettings(profile), target = null, isRoot = false,
                focusState = FocusStateViewModel(SavedStateHandle()))
        }
        waitFor("Drama's first row") { rule.waitForIdle(); shows("Quiet Harbour") }
        // Counts focused nodes labelled Drama, used to tell whether focus sits on a Drama row.
        fun focusedDrama() = rule.onAllNodes(hasText("Drama") and isFocused()).fetchSemanticsNodes().size
        // The first "Drama" is the genre rail's entry, the others Drama's rows.
        rule.onAllNodes(hasText("Drama"))[0].requestFocus()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.waitForIdle()
        // After the first Center the rail entry has lost focus and exactly one Drama row holds it.
        rule.onAllNodes(hasText("Drama"))[0].assertIsNotFocused()
        assertEquals(1, focusedDrama())
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        rule.waitForIdle()
        // After the second Center no Drama label is focused, yet exactly one node is, so focus
        // moved into the grid rather than being lost.
        assertEquals(0, focusedDrama())
        assertEquals(1, rule.onAllNodes(isFocused()).fetchSemanticsNodes().size)
    }
}
