/*
 * Composes PosterContextMenuHost for a recommendation, with the composition locals swapped for
 * recorders, then drives it by clicks. The verdict and watchlist callbacks append to verdicts and
 * added. The test compares those lists after waitForIdle, so the click handlers have run.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.performClick
import app.selvivia.androidtv.data.buddytaste.RecommendationVerdict
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.LocalRecommendationVerdictActions
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.LocalWatchlists
import app.selvivia.androidtv.ui.RecommendationVerdictActions
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The poster menu as the grid opens it on a recommendation feed: the list picker adds to a list, the verdicts are stored. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PosterContextMenuHostTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun addToListGoesThroughThePickerAndVerdictsAreOfferedOnRecommendations() {
        val added = mutableListOf<Pair<String, String>>()
        val verdicts = mutableListOf<Pair<String, RecommendationVerdict>>()
        rule.setContent {
            // The current default actions are read first, so copy keeps every other action and
            // swaps only addToWatchlist for the recorder.
            val defaults = LocalWatchlistActions.current
            CompositionLocalProvider(
                LocalProfileSettings provides ProfileSettings(useFrostedUi = false),
                LocalWatchlists provides listOf(Watchlist("w1", "Weekend", 0L, 0L)),
                LocalWatchlistActions provides defaults.copy(addToWatchlist = { id, list, _, _, _, _ -> added += id to list }),
                LocalRecommendationVerdictActions provides RecommendationVerdictActions({ null }, { id, v -> verdicts += id to v }),
            ) {
                PosterContextMenuHost(
                    MetaPreview(id = "tt1", type = "movie", name = "Quiet Harbour"),
                    onDismiss = {},
                    isRecommendation = true,
                )
            }
        }
        rule.onNode(hasText("Good recommendation") and hasClickAction()).performClick()
        rule.waitForIdle()
        // One click gives exactly one GOOD verdict for the title's id "tt1".
        assertEquals(listOf("tt1" to RecommendationVerdict.GOOD), verdicts)
        rule.onNode(hasText("Add to watchlist") and hasClickAction()).performClick()
        // The picker's rows appear only after "Add to watchlist" is clicked; picking a row must
        // pass the title id together with that list's id.
        rule.onNode(hasText("Weekend") and hasClickAction()).performClick()
        rule.waitForIdle()
        assertEquals(listOf("tt1" to "w1"), added)
    }
}
