package app.selvivia.androidtv.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.core.os.CollectionScreen
import androidx.core.os.getProviderSyncSettings
import androidx.navigation.NavBackStackEntry
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.screens.PlayerScreen
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

private class SelviViaAppNavLambda(
        private val model: AppViewModel,
        private val controller: RootPreservingNavHostController,
        private val settingsViewModel: SettingsViewModel,
    ) {
        @Composable
        operator fun invoke(
            scope: AnimatedContentScope,
            entry: NavBackStackEntry,
        ) {
            // The overlay flag stays set only while this destination is composed. With the Unit
            // key, it is set once on entry and cleared on disposal.
            DisposableEffect(Unit) {
                model.setForceInOverlay(true)
                onDispose { model.setForceInOverlay(false) }
            }
            PlayerScreen(
                videoUrl =
                    entry.arguments?.getString("url")?.let { Uri.decode(it) } ?: "",
                initialTitle =
                    run {
                        val r = entry.arguments?.getString("title")?.let { Uri.decode(it) }
                        // The "_notitle_" marker maps to an empty title, and a missing title also
                        // becomes "" through the elvis below.
                        if (r == "_notitle_") "" else r
                    } ?: "",
                addonRepository = model.addonRepository,
                metaRepository = model.metaRepository,
                onBack = { controller.popBackStack() },
                onOpenTrailer = { id -> controller.navigate("trailer/${Uri.encode(id)}") },
                settingsViewModel = settingsViewModel,
                null,
            )
        }
    }

private class CollectionNavContent(
        private val onItemClick: (String, String, String) -> Unit,
        private val focusState: FocusStateViewModel,
        private val profile: Profile,
    ) {
        @Composable
        operator fun invoke(
            scope: AnimatedContentScope,
            entry: NavBackStackEntry,
        ) {
            // A missing imdbId reaches the screen as an empty string.
            val imdbId = entry.arguments?.getString("imdbId")?.let { Uri.decode(it) }
            CollectionScreen(
                imdbId ?: "",
                onItemClick,
                focusState,
                null,
                getProviderSyncSettings(profile),
            )
        }
    }
