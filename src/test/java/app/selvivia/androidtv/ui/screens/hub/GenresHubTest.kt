/*
 * Checks the built-in genres hub against the StandIns backend: loadHubGridSections returns the
 * hub's genre sections, and a section's loader yields the rows for that genre. getOrThrow fails
 * the test outright if the sections cannot load.
 */
package app.selvivia.androidtv.ui.screens.hub

import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.loadHubGridSections
import app.selvivia.androidtv.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The genres hub: its items come from the backend's hub screen, each opening its own rows. */
@RunWith(RobolectricTestRunner::class)
class GenresHubTest {
    @get:Rule val standIns = StandIns()

    @Test
    fun genresHubListsItsGenresAndAGenreOpensItsRows() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        val container = app.container
        // No synced hubs: the built-in genres hub is used.
        val hub = resolveHub(emptyList(), null, "genres")!!

        val sections = loadHubGridSections(hub, container.catalogRepository, container.genreScreenRepository, app).getOrThrow()

        assertTrue(sections.map { it.label }.containsAll(listOf("Drama", "Comedy", "Mystery")))
        // Looked up by slug; first throws if no drama section came back.
        val drama = sections.first { it.slug == "drama" }
        val spec = drama.loader() as ScreenSpecResult.Available
        // Drama opens a movie row followed by a series row, both keyed by the genre slug.
        assertEquals(listOf("genre:drama:movie", "genre:drama:series"), spec.spec.rows.map { it.sourceId })
    }
}
