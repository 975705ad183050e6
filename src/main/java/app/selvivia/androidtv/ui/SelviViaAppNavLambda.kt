package app.selvivia.androidtv.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.core.os.CollectionScreen
import androidx.core.os.getProviderSyncSettings
import androidx.navigation.NavBackStackEntry
import app.selvivia.androidtv.domain.model.Profile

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
