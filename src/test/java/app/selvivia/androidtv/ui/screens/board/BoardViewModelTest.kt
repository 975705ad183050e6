/*
 * Tests of BoardViewModel, created through BoardScreenViewModelFactory for the active profile.
 * Each test hands loadEnvelope a definition list, then pumps the main looper from the test thread
 * until the rows appear or about 15 seconds pass, and then checks the rows. The first test checks
 * one row per definition, in order, with its name and a catalog_<id> key. The second hides a title
 * through the sync service before loading and checks that the loaded row leaves it out.
 */
package app.selvivia.androidtv.ui.screens.board

import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.runBlocking
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.newProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BoardViewModelTest {
    /**
     * Builds a home-shown movie definition in which the id also sets the orders and the source id;
     * for example, def(2, "Genres", "hub") gets sourceId "s2" and homeOrder 2.
     */
    private fun def(id: Int, name: String, source: String) = CatalogDefinition(
        id = id, source = source, sourceId = "s$id", mediaType = "movie", name = name, sort = "",
        showHome = true, showDiscover = false, homeOrder = id, discoverOrder = id,
    )

    @Test
    fun boardShowsOneRowPerEnvelopeDefinitionWithItsTitle() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        app.container.userSettingsRepository.upsertProfile(Profile(id = "board-vm", name = "Ana", profileKey = "boardkey"))
        app.container.userSettingsRepository.setActiveProfileId("board-vm")
        val vm = BoardScreenViewModelFactory(app, null, false).create(BoardViewModel::class.java)

        vm.loadEnvelope("home") { listOf(def(1, "Saved collections", "saved_collections"), def(2, "Genres", "hub")) }
        // The view model's coroutines run on the main looper, which this test thread drives.
        var tries = 0
        // At most 300 rounds of 50 ms each; the loop ends early as soon as any row exists.
        while (vm.uiState.value.rows.isEmpty() && tries++ < 300) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }

        assertEquals(listOf("Saved collections", "Genres"), vm.uiState.value.rows.map { it.name })
        // Row keys follow the definition ids: 1 and 2 give catalog_1 and catalog_2.
        assertEquals(listOf("catalog_1", "catalog_2"), vm.uiState.value.rows.map { it.rowKey })
    }

    @Test
    fun aTitleTheUserHidStaysOutOfARowLoadedAfterwards() = StandIns().start().use {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        newProfile("Ana")
        // The title is hidden before the view model exists, so the hidden set is already in place
        // when the row loads.
        runBlocking { app.container.syncService.hideTitle("tt9900004") }
        val vm = BoardScreenViewModelFactory(app, null, false).create(BoardViewModel::class.java)

        // A preset row of the stand-in's drama movies: The Lantern Keeper, its sequel and Quiet Harbour (hidden).
        vm.loadEnvelope("home") { listOf(CatalogDefinition(1, "preset", "genre:drama:movie", "movie", "Drama", "default", true, false, 1, 1, null)) }
        var tries = 0
        // Waits for the first row to reach Loaded, not just to exist, so its items are filled in
        // when they are read.
        while (vm.uiState.value.rows.firstOrNull()?.contentState != ContentState.Loaded && tries++ < 300) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }

        // single() also fails the test if the envelope produced more than one row.
        val ids = vm.uiState.value.rows.single().items.map { it.id }
        assertTrue(ids.isNotEmpty())
        assertTrue("tt9900004" !in ids)
    }
}
