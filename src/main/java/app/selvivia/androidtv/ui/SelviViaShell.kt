/*
 * Hosts the signed-in shell. SelviViaShell wraps the profile's NavHost content in AppShellContent,
 * handles Back on top-level screens, opens the drawer on request and shows the exit confirmation.
 * ProfileSessionEffect collects a flow of pending links and turns content links into detail
 * navigation. NavTransition holds the fade used for routes. The caller owns sidebarState and
 * showExitDialog: Back sets one of them, and the drawer effect or the dialog's buttons reset it.
 */
package app.selvivia.androidtv.ui

import android.app.Activity
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import app.selvivia.androidtv.domain.model.AppDeepLink
import app.selvivia.androidtv.domain.model.DrillInFamily
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.ExitConfirmationDialog
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.ui.shell.LocalOpenNavDrawer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/** Route transitions: screens fade in and out. */
internal object NavTransition {
    /**
     * Enter and exit both last 150 ms, so the outgoing and incoming screens crossfade over the
     * same span.
     */
    val enter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = { fadeIn(tween(150)) }
    val exit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = { fadeOut(tween(150)) }
}

/**
 * Runs for one profile's session: each pending app link that names content opens its details page;
 * every link is then consumed through [onEvent] (profile links are switched by the root).
 */
internal class ProfileSessionEffect(
    private val links: StateFlow<*>,
    private val controller: RootPreservingNavHostController,
    private val onEvent: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * collect keeps running until the caller's scope is cancelled. A value that is not a Uri, such
     * as null, returns before onEvent, so it is never reported as handled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        links.collect { value ->
            val uri = value as? Uri ?: return@collect
            // Every Uri is reported through onEvent after this point, whether or not it names
            // content.
            val link = uri.toAppDeepLink()
            if (link is AppDeepLink.PublicContent) {
                // Both parts are encoded here and decoded by the details route.
                controller.navigate("details/${Uri.encode(link.type)}/${Uri.encode(link.id)}")
            }
            onEvent()
        }
    }
}

/**
 * The signed-in app: the navigation rail and drawer ([AppShellContent]) around the profile's
 * NavHost. Back on a top-level screen goes home; on home it asks before exiting when the profile's
 * exit confirmation is on, and opens the sidebar otherwise.
 */
@Suppress("LongParameterList")
@Composable
fun SelviViaShell(
    focusState: FocusStateViewModel,
    route: String,
    navController: RootPreservingNavHostController,
    activeProfile: Profile,
    destinations: List<app.selvivia.androidtv.ui.shell.NavDestination>,
    currentDestination: NavDestination?,
    isTopLevel: Boolean,
    immersiveDetails: Boolean,
    sidebarFocusIndex: MutableIntState,
    playbackRequests: StateFlow<*>,
    onLinkHandled: () -> Unit,
    libraryViewModel: LibraryViewModel,
    appViewModel: AppViewModel,
    modifier: Modifier,
    openDetails: (String, String, MetaPreview?) -> Unit,
    onSidebarSelect: (String) -> Unit,
    openDrillIn: (DrillInFamily, String, String) -> Unit,
    settingsViewModel: SettingsViewModel,
    screens: State<List<SidebarScreen>>,
    settings: State<ProfileSettings>,
    openDetailsFromContext: (String, String, MetaPreview?) -> Unit,
    scope: CoroutineScope,
    uiState: State<AppUiState>,
    returnHome: () -> Unit,
    sidebarState: MutableState<Boolean>,
    showExitDialog: MutableState<Boolean>,
    navigateToPlayer: (LibraryItem, String?) -> Unit,
) {
    // Null when the context is not an Activity; confirming exit then only closes the dialog.
    val activity = LocalContext.current as? Activity
    // The player route sets this flag while it is composed.
    val forceInOverlay by appViewModel.forceInOverlay.collectAsStateWithLifecycle()
    val openDialogs = remember { mutableIntStateOf(0) }
    // The NavHost starts on Home.
    val startDestination = remember { mutableStateOf("board") }
    val loading = remember { mutableStateOf(false) }
    Box(modifier) {
        // The shell uses its overlay state when the player forces it or the details page is
        // immersive. The sidebar callback forwards only the selected target.
        AppShellContent(
            focusState,
            route,
            navController,
            activeProfile,
            destinations,
            currentDestination,
            isTopLevel,
            forceInOverlay || immersiveDetails,
            openDialogs,
            { _, _, _, target -> onSidebarSelect(target) },
        ) {
            val openNavDrawer = LocalOpenNavDrawer.current
            // ProfileNavHostContent returns a composable function, which the trailing () invokes
            // at once.
            ProfileNavHostContent(
                activeProfile, playbackRequests, navController, onLinkHandled, libraryViewModel, appViewModel,
                Modifier.fillMaxSize(), openDetails, onSidebarSelect, openDrillIn, focusState, settingsViewModel,
                screens, settings, openDetailsFromContext, route, scope, navigateToPlayer, uiState, returnHome,
                startDestination, sidebarFocusIndex, loading,
            )()
            // Composed after the NavHost, so it takes Back before the host's own pop.
            BackHandler(enabled = isTopLevel) {
                // For example, Back on a top-level "search" goes home. On "board", the exit
                // setting chooses between the dialog and the drawer.
                when {
                    route != "board" -> returnHome()
                    settings.value.showExitConfirmation -> showExitDialog.value = true
                    else -> sidebarState.value = true
                }
            }
            // Setting the flag to true restarts this effect, which opens the drawer and resets the
            // flag, so the next Back can trigger it again. The restart caused by the reset sees
            // false and does nothing.
            LaunchedEffect(sidebarState.value) {
                if (sidebarState.value) {
                    openNavDrawer()
                    sidebarState.value = false
                }
            }
        }
        // The dialog is always composed, and its first argument decides whether it shows.
        ExitConfirmationDialog(
            showExitDialog.value,
            onConfirm = {
                showExitDialog.value = false
                activity?.finish()
            },
            onDismiss = { showExitDialog.value = false },
        )
    }
}
