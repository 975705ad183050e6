package app.selvivia.androidtv.ui.shell

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.components.ExitConfirmationDialog
import app.selvivia.androidtv.ui.components.contextMenu

/**
 * Composes the TV navigation drawer around the current screen.
 *
 * When [showNavigation] is false only [content] is shown, filling the screen.
 * When [handleBack] is true, Back opens the drawer. Exiting sends the task to the
 * background (or finishes the activity), after a confirmation dialog if the profile
 * settings ask for one.
 */
@Composable
fun AppShell(
    selectedTopLevelRoute: String,
    onSelectTopLevelRoute: (String) -> Unit,
    profile: Profile?,
    destinations: List<EducationalNavigationDestination>,
    showNavigation: Boolean,
    handleBack: Boolean,
    isHome: Boolean,
    content: @Composable () -> Unit,
) {
    val activity = LocalContext.current as Activity

    // The cast throws ClassCastException unless this is composed with an Activity as its context;
    // the exit path needs it for moveTaskToBack and finish.
    if (!showNavigation) {
        Box(Modifier.fillMaxSize()) {
            content()
        }
        return
    }

    val drawerOpen = remember { mutableStateOf(false) }
    val exitRequiresConfirmation = LocalProfileSettings.current.showExitConfirmation
    var confirmExit by remember { mutableStateOf(false) }
    // moveTaskToBack returns false when the task could not be moved, so the activity is finished
    // instead.
    val sendToBackground = {
        if (!activity.moveTaskToBack(true)) activity.finish()
    }

    // Back only opens the drawer; leaving the app goes through the drawer's onExitApp.
    BackHandler(enabled = handleBack) {
        drawerOpen.value = true
    }

    StremioNavigationDrawer(
        selectedTopLevelRoute = selectedTopLevelRoute,
        onSelectTopLevelRoute = onSelectTopLevelRoute,
        profile = profile,
        destinations = destinations,
        modifier = Modifier.fillMaxSize().contextMenu(onLongPress = { drawerOpen.value = true }),
        open = drawerOpen.value,
        onDismissRequest = { drawerOpen.value = false },
        handleBackExit = handleBack,
        isHome = isHome,
        onExitApp = {
            if (exitRequiresConfirmation) confirmExit = true else sendToBackground()
        },
        content = { content() },
    )

    ExitConfirmationDialog(
        visible = confirmExit,
        onConfirm = {
            confirmExit = false
            sendToBackground()
        },
        onCancel = { confirmExit = false },
    )
}
