/*
 * Nav destination content that shows CollectionScreen for the back-stack entry's imdbId argument,
 * along with the caller's click handler, the shared focus state and the profile's provider sync
 * settings.
 */
package app.selvivia.androidtv.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.ui.screens.collection.CollectionScreen

internal class CollectionNavContent(
        private val onItemClick: (String, String, String?) -> Unit,
        private val focusState: FocusStateViewModel,
        private val profile: Profile,
    ) {
        @Composable
        operator fun invoke(
            scope: AnimatedContentScope,
            entry: NavBackStackEntry,
        ) {
            // The argument is URI-decoded; a missing arguments bundle or key gives null.
            val imdbId = entry.arguments?.getString("imdbId")?.let { Uri.decode(it) }
            CollectionScreen(
                imdbId ?: "",
                onItemClick,
                focusState,
                Modifier,
                getProviderSyncSettings(profile),
            )
        }
    }
