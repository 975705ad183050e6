/*
 * Robolectric test that ReviewsTakeoverContent, given two reviews with hideSpoilers on, shows both
 * authors and exactly one "Spoiler" label, the one for the review flagged as a spoiler.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertCountEquals
import app.selvivia.androidtv.network.TitleReview
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ReviewsTakeoverTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun reviewsListTheirAuthorsAndFlagOnlyTheSpoilerWhenSpoilersAreHidden() {
        // Only the second review sets spoiler, so exactly one flag is expected; the likes counts
        // are not checked.
        val reviews = listOf(
            TitleReview(id = 1, author = "ada", text = "Quiet and tense.", likes = 12),
            TitleReview(id = 2, author = "grace", text = "The ending reveals everything.", spoiler = true, likes = 3),
        )
        rule.setContent {
            ReviewsTakeoverContent(
                title = "Night Train",
                subtitle = null,
                reviews = reviews,
                focusKey = "tt1",
                hasMore = false,
                isLoading = false,
                errorMessage = null,
                hideSpoilers = true,
                entryFocus = TakeoverEntryFocus(),
                onLoadMore = {},
                onRetry = {},
                onOpenSettings = {},
            )
        }
        // Author names are matched as substrings, so other text in the same node still passes.
        rule.onNodeWithText("ada", substring = true).assertExists()
        rule.onNodeWithText("grace", substring = true).assertExists()
        // An exact match counts nodes whose whole text is "Spoiler"; the non-spoiler review must
        // add none.
        rule.onAllNodesWithText("Spoiler").assertCountEquals(1)
    }
}
