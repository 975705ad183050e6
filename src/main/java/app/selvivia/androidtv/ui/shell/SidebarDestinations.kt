package app.selvivia.androidtv.ui.shell

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.utils.screenNameLabelRes

/**
 * The rail entries for the visible sidebar screens, in their position order. Built-in screens map
 * to their own routes (Home is the board); every other screen opens as `screen/{id}`. Names with a
 * string resource are localised.
 */
fun sidebarDestinations(screens: List<SidebarScreen>, context: Context): List<NavDestination> =
    screens.filter { it.visible }.sortedBy { it.position }.map { screen ->
        val route = when (screen.systemKey) {
            "search" -> "search"
            "home" -> "board"
            "genres" -> "genres"
            "decades" -> "decades"
            else -> "screen/${screen.id}"
        }
        val label = screenNameLabelRes(screen.name)?.let(context::getString) ?: screen.name
        NavDestination(route, sidebarIcon(screen.icon), label)
    }

private fun sidebarIcon(key: String?): ImageVector = when (key) {
    "search" -> Icons.Filled.Search
    "bookmark" -> Icons.Filled.Bookmark
    "home" -> Icons.Filled.Home
    "grid" -> Icons.Filled.GridView
    "clock" -> Icons.Filled.Schedule
    else -> Icons.Filled.Star
}
