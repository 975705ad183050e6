package app.selvivia.androidtv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.board.BoardScreen
import app.selvivia.androidtv.ui.screens.discover.DiscoverScreen
import app.selvivia.androidtv.ui.screens.hub.resolveHub
import app.selvivia.androidtv.ui.screens.grid.GridScreen
import app.selvivia.androidtv.ui.screens.grid.GridScreenSource
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey
import app.selvivia.androidtv.ui.screens.library.LibraryBoardScreen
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
    libraryViewModel: LibraryViewModel?,
    openHubItem: (hubType: String, item: HubItem, presetOrder: List<String>) -> Unit,
    navigate: (String) -> Unit,
    returnHome: () -> Unit,
    hubs: List<Hub> = emptyList(),
) {
    // A missing or non-numeric screenId matches no screen.
    val requestedId = screenId?.toIntOrNull()
    val screen = screens.firstOrNull { requestedId != null && it.id == requestedId }
    if (screen == null) {
        LaunchedEffect(Unit) { returnHome() }
        return
    }
    // The library screen renders as the built-in board unless it carries its own rows.
    if (screen.systemKey == "library" && screen.rowCatalogIds == null && libraryViewModel != null) {
        LibraryBoardScreen(
            profile,
            // Collections open through openDetails too, which routes type "collection" to them.
            { id, type, _ -> openDetails(type ?: "movie", id, null) },
            libraryViewModel = libraryViewModel,
            focusStateViewModel = focusState,
        )
        return
    }
    val label = screenNameLabelRes(screen.name)?.let { stringResource(it) } ?: screen.name
    // Only persisted screens (positive ids) get layout settings.
    val target = if (screen.id > 0) {
        LayoutSettingsTarget(LayoutSettingsTarget.Kind.Screen, screen.id, label, screen.viewType, screen.isShared, screen.attributedTo)
    } else {
        null
    }
    when (screen.viewType) {
        "hub" -> {
            // The screen's hub by id, else by its hub type; a hub that resolves nowhere leaves for Home.
            val hub = resolveHub(hubs, screen.hubId, screen.hubType)
            if (hub == null) LaunchedEffect(Unit) { returnHome() }
            else HubScreenSurface(hub, label, profile, focusState, openDetails) { navigate("person/$it") }
        }
        "chips" -> DiscoverScreen(profile, openDetails, focusStateViewModel = focusState, customScreenId = screen.id, layoutTarget = target)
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
                // A hub row's tile opens that hub item, keyed by the row's hub type.
                onOpenHubItem = { def, hub, item -> openHubItem(def.sourceId, item, hub?.presetOrder ?: emptyList()) },
                target = target,
                isRoot = false,
                focusState = focusState,
            )
        }
        "poster_rows" -> {
            // Each custom screen keeps its own focus, under a fixed scope and the screen's id.
            val focusKey = remember(screen.id) { HubFocusKey("custom_screen", screen.id.toString(), emptyList()) }
            val commit: () -> Unit = { focusState.commitHubDetailState(focusKey.hubType, focusKey.slug, focusKey.presetOrder) }
            ProvidePosterNavCommit(commit) {
                BoardScreen(
                    profile,
                    onOpenDetails = { type, id, _ ->
                        commit()
                        openDetails(type, id, null)
                    },
                    onOpenItem = {
                        commit()
                        openDetails(it.type.orEmpty(), it.id.orEmpty(), it)
                    },
                    onOpenHubItem = { hubType, item, presetOrder ->
                        commit()
                        openHubItem(hubType, item, presetOrder)
                    },
                    model = focusState,
                    libraryModel = libraryViewModel,
                    boardId = screen.id,
                    hubDetailKey = focusKey,
                    focusedInitialPlacement = false,
                    layoutSettingsTarget = target,
                )
            }
        }
        else -> {
            AppLog.w("SelviViaApp", "screen ${screen.id}: unknown viewType ${screen.viewType}", null)
            LaunchedEffect(Unit) { returnHome() }
        }
    }
}
