/*
 * Hosts one profile's navigation and shows a loading overlay on top of it. invoke() must run
 * inside composition. Within a group keyed by the profile id, it starts a session effect built
 * from the state flow, the controller and onEvent. It then builds the navigation graph from the
 * injected view models, states and callbacks, and passes it to a NavHost on the shared controller.
 * Whenever the loading flag is true, a dimmed scrim with a spinner is drawn after the host.
 */
package app.selvivia.androidtv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.navigation.compose.NavHost

import app.selvivia.androidtv.domain.model.DrillInFamily
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Every dependency is a constructor property, so invoke() takes no arguments and the instance is
 * called like a composable function.
 */
class ProfileNavHostContent(
    private val profile: Profile,
    private val stateFlow: StateFlow<*>,
    private val controller: RootPreservingNavHostController,
    private val onEvent: () -> Unit,
    private val libraryViewModel: LibraryViewModel,
    private val appViewModel: AppViewModel,
    private val modifier: Modifier,
    private val screenContent: (String, String, MetaPreview?) -> Unit,
    private val onSelect: (String) -> Unit,
    private val overlay: (DrillInFamily, String, String) -> Unit,
    private val focusStateViewModel: FocusStateViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val state: State<List<SidebarScreen>>,
    private val state1: State<ProfileSettings>,
    private val bottomBar: (String, String, MetaPreview?) -> Unit,
    private val route: String,
    private val scope: CoroutineScope,
    private val onRouteChange: (LibraryItem, String?) -> Unit,
    private val dialogState: State<AppUiState>,
    private val onDismiss: () -> Unit,
    private val startDestination: MutableState<String>,
    private val counter: MutableIntState,
    private val loading: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Keyed by the profile so the navigation host is recreated when the profile changes.
        key(profile.id) {
            // The effect object is re-created only when stateFlow, controller or onEvent changes,
            // and it is passed as the block of the LaunchedEffect below.
            val sessionEffect = remember(stateFlow, controller, onEvent) {
                ProfileSessionEffect(stateFlow, controller, onEvent)
            }
            // Keyed only by Unit, so the effect starts once per profile.id group.
            LaunchedEffect(Unit, sessionEffect)
            // Reading startDestination.value here subscribes this scope, so writing a new route
            // recomposes it and hands that route to NavHost as its start destination.
            val rememberNavHostController = startDestination.value
            // The transitions have no keys, so the same instances are kept across recompositions.
            // Enter and pop-enter fade in; exit and pop-exit fade out.
            val enterTransition = remember { NavTransition.enter }
            val exitTransition = remember { NavTransition.exit }
            val popEnterTransition = remember { NavTransition.enter }
            val popExitTransition = remember { NavTransition.exit }
            // A new graph builder is made only when one of these keys changes. counter is not a
            // key; the builder receives the same MutableIntState holder every time.
            val navGraphBuilder = remember(
                profile,
                screenContent,
                onSelect,
                overlay,
                focusStateViewModel,
                libraryViewModel,
                settingsViewModel,
                appViewModel,
                controller,
                state,
                bottomBar,
                route,
                state1,
                scope,
                onRouteChange,
                dialogState,
                onDismiss,
            ) {
                ProfileNavGraphBuilder(
                    profile,
                    screenContent,
                    onSelect,
                    overlay,
                    focusStateViewModel,
                    libraryViewModel,
                    settingsViewModel,
                    appViewModel,
                    controller,
                    state,
                    bottomBar,
                    route,
                    state1,
                    scope,
                    onRouteChange,
                    counter,
                    onDismiss,
                    dialogState,
                )
            }
            // The host shares the controller with the session effect and the graph builder, so
            // navigation done through either of them acts on this host.
            NavHost(
                navController = controller,
                startDestination = rememberNavHostController,
                modifier = modifier,
                enterTransition = enterTransition,
                exitTransition = exitTransition,
                popEnterTransition = popEnterTransition,
                popExitTransition = popExitTransition,
                builder = navGraphBuilder,
            )
        }
        // This check sits outside the profile key block, so switching profiles does not reset the
        // overlay. Reading loading.value makes the overlay appear and disappear as the flag
        // changes.
        if (loading.value) {
            // The box fills the available space with half-transparent black and is emitted after
            // the NavHost. In a stacking parent it therefore covers the navigation content while
            // loading.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f), RectangleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The white spinner sits centred on the dark scrim.
                CircularProgressIndicator(color = Color.White)
            }
        }
    }
}
