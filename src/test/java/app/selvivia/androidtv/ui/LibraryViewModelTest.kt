/*
 * Checks that LibraryViewModel's continue-watching list holds started, unwatched titles of the
 * active profile, ordered by lastWatchedAt with the newest first, and leaves watched ones out.
 */
package app.selvivia.androidtv.ui

import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LibraryViewModelTest {
    @Test
    fun continueWatchingHoldsStartedTitlesNewestFirstAndLeavesFinishedOnesOut() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        val c = app.container
        c.userSettingsRepository.upsertProfile(Profile(id = "lib-vm", name = "Ana", profileKey = "libkey"))
        // The profile is made active before any item is stored.
        c.userSettingsRepository.setActiveProfileId("lib-vm")
        fun movie(id: String, offset: Long, watched: Boolean, at: Long) =
            LibraryItem(imdbId = id, type = "movie", name = id, poster = null, timeOffset = offset, duration = 1000, watched = watched, lastWatchedAt = at)
        // tt1 at 10 and tt3 at 20 are unfinished, so the newest-first order gives tt3 and then
        // tt1.
        c.libraryRepository.upsertItem(movie("tt1", 400, false, 10))
        c.libraryRepository.upsertItem(movie("tt2", 990, true, 30))   // finished: stays out
        c.libraryRepository.upsertItem(movie("tt3", 200, false, 20))
        val vm = LibraryViewModel(
            app, c.metaRepository, c.cwEnrichmentRepository, c.userSettingsRepository, c.libraryRepository,
            c.watchlistRepository, c.syncService, c.savedCollectionRepository, c.reactionsRepository,
        )

        // The view model's flows run on the main looper, which this test thread drives.
        var tries = 0
        // At most 300 rounds of 50 ms, about 15 s; each round runs the main looper's queued work,
        // and the loop stops once two items appear.
        while (vm.continueWatchingItems.value?.size != 2 && tries++ < 300) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }

        assertEquals(listOf("tt3", "tt1"), vm.continueWatchingItems.value?.map { it.imdbId })
    }
}
