package app.selvivia.androidtv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.navigation.NavDestination
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.shell.AppShell

/**
 * Shared shell body: the [AppShell] with its navigation callback, and the
 * current screen as its content.
 */
@Composable
internal fun AppShellContent(
    focusStateViewModel: FocusStateViewModel,
    route: String,
    navController: RootPreservingNavHostController,
    profile: Profile,
    destinations: List<app.selvivia.androidtv.ui.shell.NavDestination>,
    destination: NavDestination?,
    menuFocused: Boolean,
    overlayOpen: Boolean,
    openDialogs: MutableIntState,
    navigate: (FocusStateViewModel, String, RootPreservingNavHostController, String) -> Unit,
    content: @Composable (onNavigate: (String) -> Unit) -> Unit,
) {
    // Keyed on these three, the callback keeps one identity across recompositions and is rebuilt
    // only when one changes.
    val onNavigate: (String) -> Unit = remember(focusStateViewModel, route, navController) {
        { target -> navigate(focusStateViewModel, route, navController, target) }
    }
    // With no destination yet, the route is null and the menu is shown.
    val destinationRoute = destination?.route
    // The menu stays hidden while a player or the embedded trailer is on screen.
    val showMenu = !(destinationRoute?.startsWith("player") == true || destinationRoute == "trailer_embed")
    // Any open dialog marks the overlay active, even when overlayOpen is false.
    val overlayActive = overlayOpen || openDialogs.intValue > 0
    AppShell(route, onNavigate, profile, destinations, showMenu, menuFocused, overlayActive) {
        content(onNavigate)
    }
}
