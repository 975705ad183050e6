/*
 * Tests DetailsViewModel against the StandIns fixtures by building the model from the
 * application's container and polling its uiState until the asynchronous work settles. Each test
 * starts one kind of load (full meta, enrichment or similar titles), drives the main looper in a
 * bounded wait, then checks the resulting state. The hidden-title test must hide the title through
 * the sync service before the model is built.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.runBlocking
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.newProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DetailsViewModelTest {
    @get:Rule val standIns = StandIns()

    /**
     * Builds a fresh model from the real container's repositories through the factory, passing
     * empty creation extras.
     */
    private fun model(): DetailsViewModel {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        return DetailsViewModelFactory(app.container.metaRepository, app, app.container.addonRepository, 0)
            .invoke(androidx.lifecycle.viewmodel.MutableCreationExtras())
    }

    private fun DetailsViewModel.awaitLoaded() {
        var tries = 0
        // Keeps waiting while loading, or before either meta or an error has arrived; the &&
        // short-circuit counts only waiting rounds, so it gives up after 600 rounds of 25 ms plus
        // looper time without failing, and the asserts then report the state.
        while ((uiState.value.isLoading || (uiState.value.meta == null && uiState.value.loadError == null)) && tries++ < 600) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(25)
        }
    }

    @Test
    fun seriesLoadsItsSeasonsAndEpisodesAndLandsOnTheRequestedSeason() {
        val vm = model()
        vm.load(emptyList(), "series", "tt9900101", 2)
        vm.awaitLoaded()

        val state = vm.uiState.value
        assertEquals("Glasshouse", state.meta?.name)
        // Season 0 is filtered out before comparing, so only the numbered seasons 1 and 2 are
        // checked.
        assertEquals(listOf(1, 2), state.seasons.filter { it != 0 })
        assertEquals(2, state.selectedSeason)
        // Every video with a season number must appear in allEpisodes, whichever season is
        // selected.
        assertEquals(state.meta!!.videos.count { it.season != null }, state.allEpisodes.size)
    }

    @Test
    fun enrichmentWithCompanyRefsArrives() {
        val vm = model()
        vm.loadEnrichment("movie", "tt9900003")
        var tries = 0
        // True while enrichment is still null or loading is true, so the loop ends only once
        // loading is exactly false.
        while (vm.uiState.value.enrichment?.loading != false && tries++ < 600) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(25)
        }

        // The backend sends its company refs as objects; the rest of the answer arrives with them.
        val data = vm.uiState.value.enrichment?.data
        assertEquals(listOf("Copperleaf Studio"), data?.productionCompanies)
        assertEquals(listOf("space station", "miniature"), data?.keywords?.map { it.name })
    }

    @Test
    fun missingMetaEndsLoadingWithAnError() {
        val vm = model()
        vm.load(emptyList(), "movie", "tt0000404", null)
        vm.awaitLoaded()

        assertFalse(vm.uiState.value.isLoading)
        assertNull(vm.uiState.value.meta)
        assertEquals(true, vm.uiState.value.loadError != null)
    }

    @Test
    fun similarTitlesLeaveOutATitleTheUserHid() {
        newProfile("Ana")
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        // Hidden before the model exists, so the similar-titles load already sees the hidden id.
        runBlocking { app.container.syncService.hideTitle("tt9900004") }
        val vm = model()
        // The stand-in's movies sharing a genre with The Lantern Keeper: its sequel, Quiet Harbour (hidden), The Missing Reel.
        vm.loadSimilarTitles("movie", "tt9900001")
        var tries = 0
        // Stops at the first non-empty list, so the assertion sees the first result that was
        // published.
        while (vm.uiState.value.similarTitles.isEmpty() && tries++ < 600) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(25)
        }

        assertEquals(listOf("tt9900002", "tt9900006"), vm.uiState.value.similarTitles.map { it.id })
    }
}
