/*
 * Shows the player route: it decodes the url and title arguments from the back stack entry and
 * passes them to PlayerScreen. It keeps the app's force-in-overlay flag on while the route is
 * composed. Back goes through RootPreservingNavHostController, which never pops the root. Trailers
 * and people open as new routes on the same controller.
 */
package app.selvivia.androidtv.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.navigation.NavBackStackEntry
import app.selvivia.androidtv.ui.screens.PlayerScreen
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

/** The `player/{url}/{title}` route's content (moved out of SelviViaAppNavLambda.kt). */
internal class SelviViaAppNavLambda(
        private val model: AppViewModel,
        private val controller: RootPreservingNavHostController,
        private val settingsViewModel: SettingsViewModel,
    ) {
        @Composable
        operator fun invoke(
            scope: AnimatedContentScope,
            entry: NavBackStackEntry,
        ) {
            // The Unit key runs the effect once on entry, and onDispose clears the flag on
            // leaving, so the flag is true only while the player is shown.
            DisposableEffect(Unit) {
                model.setForceInOverlay(true)
                onDispose { model.setForceInOverlay(false) }
            }
            PlayerScreen(
                videoUrl =
                    entry.arguments?.getString("url")?.let { Uri.decode(it) } ?: "",
                initialTitle =
                    run {
                        // A missing title argument gives null here and then "" below.
                        val r = entry.arguments?.getString("title")?.let { Uri.decode(it) }
                        // The literal "_notitle_" also yields an empty initial title.
                        if (r == "_notitle_") "" else r
                    } ?: "",
                addonRepository = model.addonRepository,
                metaRepository = model.metaRepository,
                onBack = { controller.popBackStack() },
                onOpenTrailer = { id -> controller.navigate("trailer/${Uri.encode(id)}") },
                settingsViewModel = settingsViewModel,
                null,
                onOpenPerson = { id -> controller.navigate("person/$id") },
            )
        }
    }
