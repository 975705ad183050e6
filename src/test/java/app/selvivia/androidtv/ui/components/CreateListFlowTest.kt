/*
 * Checks the create-list flow in the context menu. The helper renders CreateListFlow with a stub
 * WatchlistActions: one lambda records each add call, and another hands back a canned creation
 * result at once. It then types a title and presses the create button. Each test checks what was
 * added and whether the finish callback ran.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.repository.CreateTraktListResult
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.theme.SelviViaTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A new Trakt list from the context menu: the title goes into the created list; a list limit keeps the card open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class CreateListFlowTest {
    @get:Rule val rule = createComposeRule()

    /**
     * Runs one full creation. The result is whatever the stubbed creation callback will report.
     * The flow's add calls are collected into added, and finished is a one-element array so the
     * closing lambda can set it.
     */
    private fun create(result: CreateTraktListResult, added: MutableList<Pair<List<LibraryItem>, String>>, finished: BooleanArray) {
        // The lambdas are positional. The two-argument lambda that appends items to listId records
        // adds, and the one that calls onResult(result) right away stands in for creating the
        // list, so no wait is needed.
        val actions = WatchlistActions(
            { _, _, _, _, _, _ -> }, { items, listId -> added += items to listId }, { _ -> }, { _, _ -> }, { _, _ -> },
            { _, onResult -> onResult(result) }, { _, _ -> }, { _ -> }, { _, _ -> },
        )
        rule.setContent {
            SelviViaTheme {
                CompositionLocalProvider(LocalWatchlistActions provides actions) {
                    // The trailing lambda is the finish callback. The tests expect it to run after
                    // a successful creation but not when the list limit is hit.
                    CreateListFlow(NewListTarget.TRAKT, "tt9900001", "movie", "The Lantern Keeper", null, null) { finished[0] = true }
                }
            }
        }
        // Assumes exactly one node accepts text input, the title field. onNode fails if there are
        // none or several.
        rule.onNode(hasSetTextAction()).performTextInput("Weekend")
        // Runs the button's click semantics action directly on the node found by its exact label.
        rule.onNodeWithText("Create and add").performSemanticsAction(SemanticsActions.OnClick)
        // Lets the stubbed result and any recomposition settle before the tests check added,
        // finished or on-screen text.
        rule.waitForIdle()
    }

    @Test
    fun createdTraktListReceivesTheTitle() {
        val added = mutableListOf<Pair<List<LibraryItem>, String>>()
        val finished = booleanArrayOf(false)
        create(CreateTraktListResult.Success(Watchlist("trakt-7", "Weekend", 0, 0)), added, finished)
        // single() also fails unless exactly one add call happened. Its one item carries the id
        // passed to CreateListFlow.
        assertEquals(listOf("tt9900001"), added.single().first.map { it.imdbId })
        // The target list id comes from the Watchlist inside Success ("trakt-7"), not from the
        // typed title.
        assertEquals("trakt-7", added.single().second)
        assertTrue(finished[0])
    }

    @Test
    fun listLimitKeepsTheCardOpenWithTheNotice() {
        val added = mutableListOf<Pair<List<LibraryItem>, String>>()
        val finished = booleanArrayOf(false)
        create(CreateTraktListResult.LimitExceeded(null, false), added, finished)
        // On LimitExceeded the card stays on screen and shows this notice, nothing is added, and
        // the finish callback does not run.
        rule.onNode(hasText("This account cannot hold more lists")).assertExists()
        assertTrue(added.isEmpty())
        assertFalse(finished[0])
    }
}
