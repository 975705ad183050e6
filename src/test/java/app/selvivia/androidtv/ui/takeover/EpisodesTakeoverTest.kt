/*
 * Robolectric test of the episodes takeover shown inside TakeoverScaffold, driven by D-pad keys
 * and the activity's back dispatcher. A remembered open flag feeds visible and onBack clears it,
 * so a back press must hide the content, while onEpisodeClick records the pick.
 * createAndroidComposeRule supplies the ComponentActivity whose onBackPressedDispatcher the test
 * calls.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import app.selvivia.androidtv.domain.stremio.Video
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class EpisodesTakeoverTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Ids follow a tt1:season:episode pattern, giving two episodes in season 1 and one in season
     * 2.
     */
    private val episodes = listOf(
        Video(id = "tt1:1:1", title = "Pilot", season = 1, episode = 1),
        Video(id = "tt1:1:2", title = "Crossing", season = 1, episode = 2),
        Video(id = "tt1:2:1", title = "Return", season = 2, episode = 1),
    )

    @Test
    fun episodesTakeoverOpensOnTheLandingSeasonPicksAnEpisodeAndClosesWithBack() {
        var picked: Video? = null
        rule.setContent {
            var open by remember { mutableStateOf(true) }
            TakeoverScaffold(visible = open, onBack = { open = false }) {
                EpisodesTakeoverContent(
                    logo = null,
                    title = "Night Train",
                    background = null,
                    seasons = listOf(1, 2),
                    allEpisodes = episodes,
                    libraryItem = null,
                    pickerEnabled = false,
                    // Lands on S2E1, so season 2 is the one listed.
                    landing = resolveEpisodesLanding(episodes, episodes[2], null),
                    entryFocus = TakeoverEntryFocus(),
                    onEpisodeClick = { picked = it },
                    onTakenOver = {},
                    onSelectionChange = {},
                    onSeasonSelected = {},
                    onEpisodeFocused = {},
                    backgroundColor = Color.Transparent,
                    scrimColor = Color.Transparent,
                    primaryActionRequester = null,
                )
            }
        }
        // Focus lands on the landing episode, so D-pad centre plays it.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        // Equality with episodes[2] shows that the centre press passed on the landing S2E1 Video
        // and not a season 1 episode.
        assertEquals(episodes[2], picked)
        // Only season 2 is listed, so season 1's row, written as number, dot and title, is absent.
        rule.onNodeWithText("1. Pilot").assertDoesNotExist()

        // The dispatcher call runs on the UI thread; it reaches TakeoverScaffold's onBack, which
        // sets open to false.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // Lets the recomposition that follows open = false settle before the next assertion.
        rule.waitForIdle()
        // The landing row "1. Return" is gone once visible is false, which shows that back closed
        // the takeover.
        rule.onNodeWithText("1. Return").assertDoesNotExist()
    }
}
