/*
 * Nav destination content for the embedded trailer screen: while it is in composition it sets the
 * app view model's force-in-overlay flag, and back pops the root-preserving controller's stack.
 */
package app.selvivia.androidtv.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.navigation.NavBackStackEntry
import app.selvivia.androidtv.ui.screens.TrailerEmbedScreen

internal class TrailerNavContent(
    private val model: AppViewModel,
    private val controller: RootPreservingNavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        DisposableEffect(Unit) {
            model.setForceInOverlay(true)
            // Clears the flag when this content leaves composition, pairing with the set above.
            onDispose { model.setForceInOverlay(false) }
        }
        TrailerEmbedScreen(
            onBack = { controller.popBackStack() },
        )
    }
}
