package app.selvivia.androidtv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.grid.GridScreen
import app.selvivia.androidtv.ui.screens.grid.GridScreenSource
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.screenNameLabelRes

/**
 * Content of the `screen/{screenId}` route, written at source level from its rendering
 * (SelviViaAppLambda58): looks up the sidebar screen named by [screenId] and renders it by its
 * view type. An unknown screen or view type leaves for Home from an effect.
 */
@Composable
internal fun SidebarScreenRoute(
    screenId: String?,
    screens: List<SidebarScreen>,
    profile: Profile,
    focusState: FocusStateViewModel,
    openDetails: (String, String, MetaPreview?) -> Unit,
    openHubItem: (CatalogDefinition, CatalogSourceMeta.Hub?, HubItem) -> Unit,
    navigate: (String) -> Unit,
    returnHome: () -> Unit,
) {
    // A missing or non-numeric screenId matches no screen.
    val requestedId = screenId?.toIntOrNull()
    val screen = screens.firstOrNull { requestedId != null && it.id == requestedId }
    if (screen == null) {
        LaunchedEffect(Unit) { returnHome() }
        return
    }
    val label = screenNameLabelRes(screen.name)?.let { stringResource(it) } ?: screen.name
    // Only persisted screens (positive ids) get layout settings.
    val target = if (screen.id > 0) {
        LayoutSettingsTarget(LayoutSettingsTarget.Kind.Screen, screen.id, label, screen.viewType, screen.isShared, screen.attributedTo)
    } else {
        null
    }
    // The library screen (My Stuff) without its own rows, and the hub, chips and poster-rows
    // view types join when LibraryBoardScreen, HubScreenSurface, DiscoverScreen and BoardScreen
    // are in the build.
    when (screen.viewType) {
        "grid" -> {
            val container = (LocalContext.current.applicationContext as SelviViaApplication).container
            // A renamed or edited screen gets a new loader.
            val source = remember(container, screen, label) {
                GridScreenSource.Single { loadScreenSpec(container, screen, label) }
            }
            GridScreen(
                source,
                openDetails,
                { personId -> navigate("person/$personId") },
                providerSettings = getProviderSyncSettings(profile),
                onOpenHubItem = openHubItem,
                target = target,
                isRoot = false,
                focusState = focusState,
            )
        }
        else -> {
            AppLog.w("SelviViaApp", "screen ${screen.id}: unknown viewType ${screen.viewType}", null)
            LaunchedEffect(Unit) { returnHome() }
        }
    }
}
