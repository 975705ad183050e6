package app.selvivia.androidtv.ui

import android.content.Context
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator

/**
 * The app's nav controller, built outside composition so its state can be saved and restored with
 * the profile. It carries the Compose and dialog navigators the NavHost needs, and a plain
 * [popBackStack] never removes the root entry, so the host is never left without a screen.
 */
class RootPreservingNavHostController(context: Context) : NavHostController(context) {
    init {
        navigatorProvider.addNavigator(ComposeNavigator())
        navigatorProvider.addNavigator(DialogNavigator())
    }

    override fun popBackStack(): Boolean = previousBackStackEntry != null && super.popBackStack()
}
