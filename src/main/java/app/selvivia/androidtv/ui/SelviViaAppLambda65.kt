/*
 * Supplies the composable content for the search route, choosing between an addon-backed
 * SearchScreen and NativeSearchScreen from the profile settings' searchSource. A single remembered
 * query state is shared by both branches. It is handed to each branch's play-provider callback,
 * passed to the screen as its initial query, and cleared through onConsumeInitialQuery. The native
 * branch also gets a sidebar callback and settings derived from the profile.
 */
package app.selvivia.androidtv.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.os.getProviderSyncSettings
import androidx.navigation.NavBackStackEntry
import app.selvivia.androidtv.domain.model.Episode
import app.selvivia.androidtv.domain.model.MediaItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

/** Search route: addon-backed search when the profile's search source is "addon", native search otherwise. */
class SelviViaAppLambda65(
    val model: AppViewModel,
    val profile: Profile,
    val onSelect: Function3<MediaItem?, Episode?, MediaItem?, Unit>,
    val settingsModel: SettingsViewModel,
    val focusModel: FocusStateViewModel,
    val route: String,
    val navController: RootPreservingNavHostController,
    val settingsState: MutableState<ProfileSettings>,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
	override fun invoke(
		scope: AnimatedContentScope,
		entry: NavBackStackEntry,
		composer: Composer,
		changed: Int,
	) {
		// This is remembered above the branch, so the query keeps its value across recompositions
		// even when searchSource switches screens.
		val searchQuery = androidx.compose.runtime.remember { mutableStateOf<String?>(null) }
		// The comparison is exact and case-sensitive, so any other value, including an empty one,
		// selects the native screen.
		if (settingsState.value.searchSource == "addon") {
			// Remembered against settingsModel. The 0 here and the 1 in the native branch tell the
			// two uses apart.
			val onPlayProvider = androidx.compose.runtime.remember(settingsModel) {
				SelviViaAppLambda72(settingsModel, searchQuery, 0)
			}
			// SearchScreen takes its data from the view model's addon, meta, catalog and main
			// repositories.
			app.selvivia.androidtv.ui.screens.search.SearchScreen(
				profile = profile,
				addonRepository = model.addonRepository,
				metaRepository = model.metaRepository,
				catalogRepository = model.catalogRepository,
				repository = model.repository,
				onSelect = onSelect,
				onPlayProvider = onPlayProvider,
				initialQuery = searchQuery.value,
				onConsumeInitialQuery = { searchQuery.value = null },
				null,
				focusModel = focusModel,
			)
		} else {
			// The callback is rebuilt only when the focus model, route or nav controller changes.
			val onOpenSidebar = androidx.compose.runtime.remember(focusModel, route, navController) {
				SelviViaAppLambda50(focusModel, route, navController, 1)
			}
			// This is not remembered, so it is recomputed from the profile on every recomposition.
			val providerSyncSettings = getProviderSyncSettings(profile)
			val onPlayProvider = androidx.compose.runtime.remember(settingsModel) {
				SelviViaAppLambda72(settingsModel, searchQuery, 1)
			}
			// Once the screen consumes the initial query, it is reset to null, so later
			// recompositions pass no initial query until a new one is set.
			app.selvivia.androidtv.ui.screens.search.NativeSearchScreen(
				onPlayItem = onSelect,
				onOpenSidebar = onOpenSidebar,
				focusModel = focusModel,
				settings = providerSyncSettings,
				onPlayProvider = onPlayProvider,
				initialQuery = searchQuery.value,
				onConsumeInitialQuery = { searchQuery.value = null },
				null,
				null,
			)
		}
	}
}
