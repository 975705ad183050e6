/*
 * Exercises GridScreenViewModel directly against the container and the StandIns addon, without any
 * composition. Each test builds the model over a Single or Sectioned source, awaits
 * restoreLayoutSwapAnchor(null), then calls focus, paging or filter methods and polls uiState with
 * a bounded waitFor that keeps the main looper moving. Selection indices are checked after the
 * rail changes, so the index rules after filtering are pinned down here.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.ScreenSpec
import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.stubs.AddonProtocol
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.loadHubGridSections
import app.selvivia.androidtv.ui.screens.hub.resolveHub
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The grid view model's rules against the addon stand-in: paging, the media filter and hub sections. */
@RunWith(RobolectricTestRunner::class)
class GridScreenViewModelTest {
    @get:Rule val standIns = StandIns()

    private val app get() = ApplicationProvider.getApplicationContext<SelviViaApplication>()

    /**
     * Same addon row builder as the screen tests: the row points at the StandIns addon manifest
     * and sorts by its id.
     */
    private fun addonRow(id: Int, type: String, name: String) = CatalogDefinition(
        id = id, source = "addon", sourceId = "${AddonProtocol.ADDON_ID}:$type:top", mediaType = type, name = name,
        sort = "default", showHome = true, showDiscover = true, homeOrder = id, discoverOrder = id,
        sourceMeta = CatalogSourceMeta.Addon("${standIns.addonUrl}/manifest.json", "Stand-in Addon", AddonProtocol.ADDON_ID, "top", type),
    )

    @Before fun activeProfile() {
        newProfile("Ana")
    }

    /**
     * Throws through check after 600 tries of 25 ms; the main looper is idled between tries so
     * posted results are delivered.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        var tries = 0
        while (!condition()) {
            check(tries++ < 600) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(25)
        }
    }

    /**
     * The first page fills six items and reports more; one loadMore fetches an empty page, which
     * clears gridHasMore and leaves the six items and no pending load.
     */
    @Test fun loadMorePagesTheAddonRowUntilAPageComesBackEmpty() {
        val vm = GridScreenViewModel(
            GridScreenSource.Single { ScreenSpecResult.Available(ScreenSpec("Picks", listOf(addonRow(1, "movie", "Top Movies")))) },
            app.container, false,
        )
        runBlocking { vm.restoreLayoutSwapAnchor(null) }
        waitFor("the first page") { !vm.uiState.value.gridLoading }
        assertEquals(6, vm.uiState.value.gridItems.size)
        assertTrue(vm.uiState.value.gridHasMore)

        vm.loadMore()
        waitFor("the next page") { !vm.uiState.value.gridHasMore }
        assertEquals(6, vm.uiState.value.gridItems.size)
        assertFalse(vm.uiState.value.gridLoadingMore)
    }

    @Test fun mediaFilterKeepsOnlyRowsOfThatTypeAndKeepsTheSelectedRow() {
        val rows = listOf(addonRow(1, "movie", "Top Movies"), addonRow(2, "series", "Top Series"))
        val vm = GridScreenViewModel(GridScreenSource.Single { ScreenSpecResult.Available(ScreenSpec("Picks", rows)) }, app.container, false)
        runBlocking { vm.restoreLayoutSwapAnchor(null) }
        // Row index 1 is Top Series, so the grid is waited on until all of its items are series.
        vm.onRowFocused(1)
        waitFor("the series row") { !vm.uiState.value.gridLoading && vm.uiState.value.gridItems.all { it.type == "series" } }

        vm.applyMediaFilter(GridScreenViewModel.MEDIA_FILTER_SERIES)
        waitFor("the filtered rail") { vm.uiState.value.rows.size == 1 }
        assertEquals("Top Series", vm.uiState.value.rows.single().name)
        // Top Series was index 1 before filtering; with Top Movies removed it is the only row, and
        // the selection follows it to index 0.
        assertEquals(0, vm.uiState.value.selectedRowIndex)
    }

    @Test fun focusingASecondRowAfterTheMediaFilterRebuiltTheRailLoadsItsGrid() {
        val rows = listOf(addonRow(1, "series", "Top Series"), addonRow(2, "movie", "Top Movies"), addonRow(3, "series", "More Series"))
        val vm = GridScreenViewModel(GridScreenSource.Single { ScreenSpecResult.Available(ScreenSpec("Picks", rows)) }, app.container, false)
        runBlocking { vm.restoreLayoutSwapAnchor(null) }
        vm.onRowFocused(1)
        waitFor("the movie row") { !vm.uiState.value.gridLoading }

        // Top Movies leaves the rail, so selection falls back to row 0 and More Series moves to row 1.
        vm.applyMediaFilter(GridScreenViewModel.MEDIA_FILTER_SERIES)
        waitFor("the filtered rail") { vm.uiState.value.rows.size == 2 && !vm.uiState.value.gridLoading }
        assertEquals(0, vm.uiState.value.selectedRowIndex)

        // Index 1 now means More Series in the rebuilt rail, so its grid, not Top Movies', must
        // load.
        vm.onRowFocused(1)
        waitFor("More Series' grid") { !vm.uiState.value.gridLoading }
        assertTrue(vm.uiState.value.gridItems.all { it.type == "series" })
    }

    @Test fun secondRowOfAGenreShowsThatGenresRowAfterAnotherGenresSecondRow() {
        val hub = resolveHub(emptyList(), null, "genres")!!
        val c = app.container
        val vm = GridScreenViewModel(
            GridScreenSource.Sectioned("Genres") { loadHubGridSections(hub, c.catalogRepository, c.genreScreenRepository, app) }, c, false,
        )
        runBlocking { vm.restoreLayoutSwapAnchor(null) }
        // Focuses the genre's section, waits until that section is applied and loaded, focuses its
        // second row and returns the grid's names.
        fun secondRowOf(genre: String): List<String?> {
            vm.onSectionFocused(vm.uiState.value.sectionLabels.indexOf(genre))
            waitFor("$genre's rows") { vm.uiState.value.let { it.appliedSectionIndex == it.selectedSectionIndex && !it.gridLoading } }
            vm.onRowFocused(1)
            waitFor("$genre's second row") { !vm.uiState.value.gridLoading }
            return vm.uiState.value.gridItems.map { it.name }
        }
        assertTrue("Glasshouse" in secondRowOf("Drama"))
        // Going from Drama's second row to Science Fiction's must load the new genre's row rather
        // than leaving Drama's grid in place.
        assertTrue("Signal Street" in secondRowOf("Science Fiction"))
    }

    @Test fun aTitleTheUserHidStaysOutOfAPresetRowsGrid() {
        // Hidden before the model is built, so the preset row's first grid load already leaves it
        // out.
        runBlocking { app.container.syncService.hideTitle("tt9900004") }
        // The stand-in's drama movies: The Lantern Keeper, its sequel and Quiet Harbour (hidden).
        val drama = CatalogDefinition(1, "preset", "genre:drama:movie", "movie", "Drama", "default", true, true, 1, 1)
        val vm = GridScreenViewModel(GridScreenSource.Single { ScreenSpecResult.Available(ScreenSpec("Picks", listOf(drama))) }, app.container, false)
        runBlocking { vm.restoreLayoutSwapAnchor(null) }
        waitFor("the drama grid") { !vm.uiState.value.gridLoading }
        // Only the two remaining dramas are expected, in this order.
        assertEquals(listOf("tt9900001", "tt9900002"), vm.uiState.value.gridItems.map { it.id })
    }
}
