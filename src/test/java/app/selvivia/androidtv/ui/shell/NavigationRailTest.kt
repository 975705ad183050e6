package app.selvivia.androidtv.ui.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.selvivia.androidtv.domain.model.Profile
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app shell's rail: opened by the screen, it moves between top-level routes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class NavigationRailTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun openedRailSelectsAnotherTopLevelRoute() {
        var selected = "board"
        val destinations = listOf(NavDestination("board", Icons.Filled.Home, "Home"), NavDestination("genres", Icons.Filled.Star, "Genres"))
        rule.setContent {
            AppShell("board", { selected = it }, Profile("p1", "Ana"), destinations, true, false, false) {
                val open = LocalOpenNavDrawer.current
                LaunchedEffect(Unit) { open() }
            }
        }
        rule.onNodeWithText("Genres").performClick()
        assertEquals("genres", selected)
    }
}
