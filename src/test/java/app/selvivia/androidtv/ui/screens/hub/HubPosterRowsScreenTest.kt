package app.selvivia.androidtv.ui.screens.hub

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A hub shown as poster rows: its items on the rail, the applied item's rows beside it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class HubPosterRowsScreenTest {
    // Closed leniently: posters may still be loading from the stand-ins when a test ends.
    private val standIns = StandIns().start()

    @After fun closeStandIns() {
        runCatching { standIns.close() }
        runBlocking { ApplicationProvider.getApplicationContext<SelviViaApplication>().container.userSettingsRepository.clearDeviceToken() }
    }
    @get:Rule val rule = createComposeRule()

    private fun waitForText(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun genresHubShowsItsGenresAndTheFirstGenresTitles() {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        val profile = newProfile("Ana")
        val genres = resolveHub(emptyList(), null, "genres")!!.copy(detailViewType = "poster_rows")
        rule.setContent {
            HubPosterRowsScreen(genres, "Genres", profile, { _, _, _ -> }, FocusStateViewModel(SavedStateHandle()))
        }
        waitForText("Comedy")
        waitForText("Mystery")
        // The first genre on the rail (Drama) is applied: its rows hold the stand-in's dramas.
        waitForText("Quiet Harbour")
    }
}
