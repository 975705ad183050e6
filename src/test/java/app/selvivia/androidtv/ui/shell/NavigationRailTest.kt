/*
 * Robolectric Compose tests of AppShell's navigation rail on a 960×540 dp landscape TV
 * configuration. The first test opens the rail from inside the screen content through
 * LocalOpenNavDrawer, then clicks a label and checks that the route reaches the selection
 * callback. The second compares the bounds of the rail's traversal-group node with a title padded
 * by LocalNavRailPadding. The third maps SyncScreen entries through toSidebarScreen and
 * sidebarDestinations and checks the icon that each icon key gives.
 */
package app.selvivia.androidtv.ui.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.SyncScreen
import app.selvivia.androidtv.network.toSidebarScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app shell's rail: opened by the screen, it moves between top-level routes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class NavigationRailTest {
    /**
     * Each test sets its content once through this rule, since a compose rule accepts setContent
     * only a single time per test.
     */
    @get:Rule val rule = createComposeRule()

    @Test
    fun openedRailSelectsAnotherTopLevelRoute() {
        // Starts at the current route, so a value of "genres" can only come from the click.
        var selected = "board"
        val destinations = listOf(NavDestination("board", Icons.Filled.Home, "Home"), NavDestination("genres", Icons.Filled.Star, "Genres"))
        rule.setContent {
            AppShell("board", { selected = it }, Profile("p1", "Ana"), destinations, true, false, false) {
                val open = LocalOpenNavDrawer.current
                // LaunchedEffect(Unit) calls the opener once after the first composition, so the
                // rail is open before the click below. The click targets the label "Genres", and
                // the callback receives that destination's first field.
                LaunchedEffect(Unit) { open() }
            }
        }
        rule.onNodeWithText("Genres").performClick()
        assertEquals("genres", selected)
    }

    @Test
    fun screenTextStartsBesideTheClosedRail() {
        val destinations = listOf(NavDestination("board", Icons.Filled.Home, "Home"))
        rule.setContent {
            AppShell("board", {}, Profile("p1", "Ana"), destinations, true, false, false) {
                // As the screens place their titles: after the rail's inset.
                Text("Quiet Harbour", Modifier.padding(start = LocalNavRailPadding.current))
            }
        }
        // Takes the rail to be the node that defines IsTraversalGroup. fetchSemanticsNode fails
        // unless exactly one node matches, so the shell may mark only one such group.
        val rail = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.IsTraversalGroup)).fetchSemanticsNode()
        val title = rule.onNodeWithText("Quiet Harbour").fetchSemanticsNode()
        // The rail's items end at its end gutter; the title starts past the rail itself.
        assertTrue(title.boundsInRoot.left > rail.boundsInRoot.right)
    }

    @Test
    fun railShowsEachSyncedScreensIcon() {
        // Each pair is a screen key and an icon key. Ids run 1 to 5 and positions 0 to 4, so the
        // input order is also the position order.
        val screens = listOf("home" to "home", "search" to "search", "library" to "bookmark", "genres" to "grid", "decades" to "clock")
            .mapIndexed { i, (key, icon) -> SyncScreen(i + 1, key, icon = icon, systemKey = key, position = i).toSidebarScreen(null) }
        val icons = sidebarDestinations(screens, ApplicationProvider.getApplicationContext()).map { it.icon }
        // Order is kept and each key maps to one icon, for example "bookmark" to Bookmark, "grid"
        // to GridView and "clock" to Schedule.
        assertEquals(listOf(Icons.Filled.Home, Icons.Filled.Search, Icons.Filled.Bookmark, Icons.Filled.GridView, Icons.Filled.Schedule), icons)
    }
}
