/*
 * SelviViaApp is the root of the TV UI. It keeps a saveable navigation controller, gets the app,
 * focus, library, watchlist and settings view models, and composes nothing until an active profile
 * exists. It works out the current top-level route, remembering the last one for each profile, and
 * wraps each navigation callback so focus state for that route is committed before it navigates.
 * Library, watchlist, hide and verdict operations are paired with toast feedback and published,
 * together with items, settings, age filter and watchlists, through static composition locals
 * whose defaults do nothing. drillInRoute and playerRoute build the encoded route strings those
 * callbacks navigate to.
 */
package app.selvivia.androidtv.ui

import android.net.Uri
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.domain.stremio.isKnownTitle
import app.selvivia.androidtv.domain.model.enabledAddons
import app.selvivia.androidtv.domain.model.toMetaPreview
import app.selvivia.androidtv.ui.screens.details.DetailsHandoff
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.currentBackStackEntryAsState
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.AgeFilterMatcher
import app.selvivia.androidtv.domain.model.DrillInFamily
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.LocalGlassToast
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.buildAutoplayLaunchState
import app.selvivia.androidtv.ui.player.buildTrailerLaunchStateFromPreview
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.ui.shell.sidebarDestinations
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.flow.StateFlow
import app.selvivia.androidtv.domain.stremio.parseCtmdbId

/**
 * These defaults are no-ops, and the verdict lookup returns null, so readers outside SelviViaApp's
 * provider silently do nothing. Because these are static locals, a new value recomposes the whole
 * provided subtree rather than only the readers.
 */
val LocalLibraryItems = staticCompositionLocalOf<Map<String, LibraryItem>> { emptyMap() }

/**
 * The default matcher wraps AgeFilterMatcher.PassThrough, the same value SelviViaApp uses as the
 * initial age filter before settings emit.
 */
val LocalAgeFilter = staticCompositionLocalOf { AgeFilterMatcher(AgeFilterMatcher.PassThrough) }

/**
 * The six no-op slots are positional and must match the order SelviViaApp fills: mark watched
 * (five arguments), mark episode watched, mark unwatched, remove from continue watching, drop
 * show, then suppressConfirm.
 */
val LocalLibraryActions = staticCompositionLocalOf {
    LibraryActions(
        { _, _, _, _, _ -> },
        { _ -> },
        { _, _ -> },
        { _ -> },
        { _ -> },
        { _ -> },
    )
}

val LocalWatchlists = staticCompositionLocalOf<List<Watchlist>> { emptyList() }

/**
 * There are nine positional no-op slots, in the same order as the WatchlistActions that
 * SelviViaApp builds: add with a toast first and rename last.
 */
val LocalWatchlistActions = staticCompositionLocalOf {
    WatchlistActions(
        { _, _, _, _, _, _ -> },
        { _, _ -> },
        { _ -> },
        { _, _ -> },
        { _, _ -> },
        { _, _ -> },
        { _, _ -> },
        { _ -> },
        { _, _ -> },
    )
}

val LocalHiddenActions = staticCompositionLocalOf { HiddenActions({ _ -> }) }

/**
 * By default the verdict lookup yields null for every title and the setter discards its arguments.
 */
val LocalRecommendationVerdictActions = staticCompositionLocalOf {
    RecommendationVerdictActions({ _ -> null }, { _, _ -> })
}

/**
 * By default both the open-details and the drill-in requests are ignored, so a poster composed
 * outside any provider navigates nowhere.
 */
val LocalPosterContextNavActions = staticCompositionLocalOf {
    PosterContextNavActions({ _, _, _ -> }, { _, _, _ -> })
}

/**
 * Wraps the poster context navigation so that [commit] runs before any
 * navigation triggered from a poster inside [content].
 */
@Composable
fun ProvidePosterNavCommit(commit: () -> Unit, content: @Composable () -> Unit) {
    val parent = LocalPosterContextNavActions.current
    // Reading commit through rememberUpdatedState lets the remembered actions call the latest
    // lambda while only rebuilding when the parent actions change. A caller that passes a fresh
    // lambda on every recomposition therefore does not produce new actions.
    val currentCommit = rememberUpdatedState(commit)
    val actions = remember(parent) {
        PosterContextNavActions(
            { type, id, preview ->
                currentCommit.value()
                // The commit runs before delegating, so nested providers chain outward: the
                // innermost commit runs first, then each outer one, then SelviViaApp's own
                // handler.
                parent.openDetails(type, id, preview)
            },
            { family, rowId, focusRowId ->
                currentCommit.value()
                parent.openDrillIn(family, rowId, focusRowId)
            },
        )
    }
    CompositionLocalProvider(LocalPosterContextNavActions provides actions, content = content)
}

@Composable
fun SelviViaApp(
    startRoute: String,
    onStartRouteHandled: () -> Unit,
    playbackRequests: StateFlow<*>,
    onExit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The saver is keyed by context. Restore builds a fresh controller and replays the saved
    // bundle into it, so the back stack survives recreation through rememberSaveable.
    val navSaver = remember(context) {
        Saver<RootPreservingNavHostController, Bundle>(
            save = { it.saveState() },
            restore = { RootPreservingNavHostController(context).apply { restoreState(it) } },
        )
    }
    val navController = rememberSaveable(saver = navSaver) { RootPreservingNavHostController(context) }
    val factory = rememberSelviViaContainerViewModelFactory()
    val appViewModel: AppViewModel = viewModel(factory = factory)
    // The focus state view model is built by the default factory, not the container factory used
    // for the other view models.
    val focusState: FocusStateViewModel = viewModel()
    val libraryViewModel: LibraryViewModel = viewModel(factory = factory)
    val watchlistViewModel: WatchlistViewModel = viewModel(factory = factory)
    val settingsViewModel: SettingsViewModel = viewModel(factory = factory)
    val uiState = appViewModel.uiState.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // This returns early without emitting any UI while the app state has no active profile. Every
    // remembered value below is therefore set up only once a profile is present.
    val activeProfile = uiState.value.activeProfile ?: return
    // Keying by profile id resets the sidebar to closed when the profile changes. The last
    // top-level route is keyed the same way and resets to "board".
    val sidebarState = rememberSaveable(activeProfile.id) { mutableStateOf(false) }
    val libraryItems = libraryViewModel.allItems.collectAsStateWithLifecycle(emptyMap())
    val settings = settingsViewModel.settings.collectAsStateWithLifecycle(ProfileSettings())
    val ageFilter = settingsViewModel.ageFilter.collectAsStateWithLifecycle(
        AgeFilterMatcher(AgeFilterMatcher.PassThrough),
    )
    val watchlists = watchlistViewModel.watchlists.collectAsStateWithLifecycle(emptyList())
    val screens = appViewModel.screens.collectAsStateWithLifecycle()
    val configuration = LocalConfiguration.current
    // The configuration is a key, so destinations are rebuilt after a configuration change as well
    // as when the screen list changes.
    val destinations = remember(screens.value, configuration) { sidebarDestinations(screens.value, context) }
    val backStackEntry = navController.currentBackStackEntryAsState()
    val currentDestination = backStackEntry.value?.destination
    val topLevelRoutes = setOf("search", "board", "genres", "decades", "profiles", "settings", "screen/{screenId}")
    val lastTopLevelRoute = rememberSaveable(activeProfile.id) { mutableStateOf("board") }
    // Walking the hierarchy lets a destination nested inside a top-level graph still resolve to
    // that graph's route. The first route found in topLevelRoutes wins.
    val hierarchyRoute = currentDestination?.hierarchy?.mapNotNull { it.route }?.firstOrNull { it in topLevelRoutes }
    // Custom screens share one route pattern; resolve the concrete screen id.
    val topLevelRoute = if (hierarchyRoute == "screen/{screenId}") {
        // For a screenId argument of "42" this gives "screen/42". If the argument is missing the
        // result is null, and route falls back to lastTopLevelRoute.
        backStackEntry.value?.arguments?.getString("screenId")?.let { "screen/$it" }
    } else {
        hierarchyRoute
    }
    // Unlike hierarchyRoute, this tests only the destination's own route. A nested destination can
    // therefore have a topLevelRoute while isTopLevel is false.
    val isTopLevel = currentDestination?.route in topLevelRoutes
    // Any detailsLayout value other than "classic" gives the immersive layout on the details
    // route.
    val immersiveDetails = currentDestination?.route == "details/{type}/{id}" &&
        settings.value.detailsLayout != "classic"
    // This is plain remember, not saveable, so the sidebar focus index returns to 0 after
    // recreation.
    val sidebarFocusIndex = remember { mutableIntStateOf(0) }
    LaunchedEffect(topLevelRoute) {
        // Only non-null routes are stored, so while a non-top-level destination is showing, the
        // previous top-level route is kept.
        if (topLevelRoute != null) lastTopLevelRoute.value = topLevelRoute
    }
    LaunchedEffect(backStackEntry.value, settings.value.detailsLayout) {
        AppLog.d(
            "SelviViaApp",
            "route=${backStackEntry.value?.destination?.route} detailsLayout=${settings.value.detailsLayout}",
        )
    }
    val returnHome: () -> Unit = remember(focusState, navController) {
        {
            // Focus for the current route is committed before popping, and the pop keeps the start
            // destination (inclusive is false). With no current destination the commit is skipped.
            navController.currentDestination?.route?.let(focusState::commitFocusStateForRoute)
            navController.popBackStack(navController.graph.startDestinationId, false)
        }
    }
    // A non-empty startRoute only returns to the start destination; this code does not navigate to
    // that route. Reporting it as handled lets the caller clear it, and an empty string does
    // nothing.
    LaunchedEffect(startRoute) {
        if (startRoute.isNotEmpty()) {
            returnHome()
            onStartRouteHandled()
        }
    }
    // This route is the key under which every navigation callback below commits focus state.
    val route = topLevelRoute ?: lastTopLevelRoute.value

    // There are three outcomes. Type "tv" goes straight to the player. A type other than
    // "collection" whose id does not parse with parseCtmdbId opens details. Every other case opens
    // the collection route.
    fun openDetails(type: String, id: String, preview: MetaPreview?, previewIsAuthoritative: Boolean) {
        focusState.commitFocusStateForRoute(route)
        val ctmdbId = parseCtmdbId(id)
        if (type == "tv") {
            // Live TV goes straight to the player without a details entry.
            val enabledAddons = activeProfile.enabledAddons
            // The launch state is stored in the shared _state field before navigating. The player
            // route receives the "_autoplay_" placeholder in place of a stream URL.
            _state = buildAutoplayLaunchState(
                meta = null,
                contentType = type,
                contentId = id,
                addons = enabledAddons,
                addonDisplayNames = enabledAddons.associate { it.url to appViewModel.addonRepository.displayName(it) },
                fallbackTitle = preview?.name.orEmpty(),
                fallbackPoster = preview?.poster,
                fallbackBackground = preview?.background,
                fallbackLogo = preview?.logo,
            )
            navController.navigate(playerRoute("_autoplay_", preview?.name))
            return
        }
        if (type != "collection" && ctmdbId == null) {
            val profileSettings = activeProfile.settings
            // The preview is handed to the details screen through DetailsHandoff before
            // navigating, so it is in place when the details entry composes.
            DetailsHandoff.preview = preview
            val entry = navController.currentBackStackEntry
            // alreadyOpen is true only when the top entry is details for the same decoded type and
            // id. Single-top then avoids pushing a duplicate; details for a different item still
            // gets a new entry.
            val alreadyOpen = entry?.destination?.route == "details/{type}/{id}" &&
                entry.arguments?.getString("type")?.let { Uri.decode(it) } == type &&
                entry.arguments?.getString("id")?.let { Uri.decode(it) } == id
            navController.navigate("details/${Uri.encode(type)}/${Uri.encode(id)}") {
                launchSingleTop = alreadyOpen
            }
            // A trailer opens at once only when trailer autoplay is on with zero delay, the
            // preview has a non-blank name, the preview is authoritative and isKnownTitle accepts
            // the title. openDetailsAction passes true for authoritative and the context path
            // passes false.
            if (preview != null && profileSettings.autoplayTrailers && profileSettings.autoplayTrailerDelay == 0) {
                val name = preview.name
                if (name != null && name.isNotBlank() && previewIsAuthoritative && isKnownTitle(type, id)) {
                    _state = buildTrailerLaunchStateFromPreview(preview, type, id)
                    navController.navigate("trailer_embed")
                }
            }
            return
        }
        // The parsed id is used when present. For type "collection" with an id that does not
        // parse, the raw id is encoded instead.
        navController.navigate("collection/" + Uri.encode(ctmdbId ?: id))
    }

    // The keys cover everything openDetails captures, including route, so the lambda is rebuilt
    // whenever the focus-commit key changes.
    val openDetailsAction: (String, String, MetaPreview?) -> Unit =
        remember(focusState, route, activeProfile, appViewModel, navController) {
            { type, id, preview -> openDetails(type, id, preview, true) }
        }
    val openDetailsFromContext: (String, String, MetaPreview?) -> Unit =
        remember(focusState, route, activeProfile, appViewModel, navController) {
            { type, id, preview -> openDetails(type, id, preview, false) }
        }
    // This is the drill-in handler that reaches posters through LocalPosterContextNavActions. It
    // commits focus for route and then navigates to the encoded drill_in route.
    val openDrillInFromContext: (DrillInFamily, String, String) -> Unit = remember(focusState, route, navController) {
        { family, rowId, focusRowId ->
            focusState.commitFocusStateForRoute(route)
            navController.navigate(drillInRoute(family, rowId, focusRowId))
        }
    }
    // This drill-in handler is passed directly to SelviViaShell rather than through a composition
    // local.
    val openDrillIn: (DrillInFamily, String, String) -> Unit = remember(focusState, route, navController) {
        { family, rowId, focusRowId ->
            focusState.commitFocusStateForRoute(route)
            navController.navigate(drillInRoute(family, rowId, focusRowId))
        }
    }
    // Neither flag is saveable, so both start false again after recreation. openedFromSidebar is
    // set on every sidebar selection and is not reset here.
    val showExitDialog = remember { mutableStateOf(false) }
    val openedFromSidebar = remember { mutableStateOf(false) }
    val onSidebarSelect: (String) -> Unit =
        remember(activeProfile, appViewModel, focusState, route, navController, openDetailsAction) {
            { destinationRoute ->
                openedFromSidebar.value = true
                focusState.commitFocusStateForRoute(route)
                navController.navigate(destinationRoute)
            }
        }
    val toast = LocalGlassToast.current
    // The strings are resolved during composition and used as remember keys, so the toast lambdas
    // are rebuilt when a configuration change alters the text.
    val markedWatchedText = stringResource(R.string.toast_marked_watched)
    val markedUnwatchedText = stringResource(R.string.toast_marked_unwatched)
    val episodeMarkedWatchedText = stringResource(R.string.toast_episode_marked_watched)
    val progressClearedText = stringResource(R.string.toast_progress_cleared)
    val addedToListText = stringResource(R.string.toast_added_to_list)
    val removedFromListText = stringResource(R.string.toast_removed_from_list)
    val showDroppedText = stringResource(R.string.toast_show_dropped)
    val removedFromContinueWatchingText = stringResource(R.string.toast_removed_from_continue_watching)
    val titleHiddenText = stringResource(R.string.toast_title_hidden)

    // Each lambda is remembered with the view model, toast and text it captures, so the same
    // function instances are reused across recompositions until one of those changes.
    val libraryActions = LibraryActions(
        remember(libraryViewModel, toast, markedWatchedText) {
            { id, type, name, poster, derivedAge ->
                libraryViewModel.markWatched(id, type, name, poster, derivedAge)
                toast.show(markedWatchedText)
            }
        },
        remember(libraryViewModel, toast, episodeMarkedWatchedText) {
            { episode ->
                libraryViewModel.markEpisodeWatched(episode)
                toast.show(episodeMarkedWatchedText)
            }
        },
        remember(libraryViewModel, toast, progressClearedText, markedUnwatchedText) {
            { id, clearProgress ->
                libraryViewModel.markUnwatched(id, clearProgress)
                // A single action covers both cases; clearProgress selects which of the two toasts
                // is shown.
                toast.show(if (clearProgress) progressClearedText else markedUnwatchedText)
            }
        },
        remember(libraryViewModel, toast, removedFromContinueWatchingText) {
            { id ->
                libraryViewModel.removeFromContinueWatching(id)
                toast.show(removedFromContinueWatchingText)
            }
        },
        remember(libraryViewModel, toast, showDroppedText) {
            { id ->
                libraryViewModel.dropShow(id)
                toast.show(showDroppedText)
            }
        },
        remember(libraryViewModel) { libraryViewModel::suppressConfirm },
    )
    val watchlistActions = WatchlistActions(
        remember(watchlistViewModel, toast, addedToListText) { AddToWatchlistHandler(watchlistViewModel, toast, addedToListText) },
        remember(watchlistViewModel) { watchlistViewModel::addItemsToWatchlist },
        remember(watchlistViewModel, toast, removedFromListText) {
            { id ->
                watchlistViewModel.removeFromWatchlist(id)
                toast.show(removedFromListText)
            }
        },
        remember(watchlistViewModel) { watchlistViewModel::moveToWatchlist },
        remember(watchlistViewModel) { watchlistViewModel::createWatchlist },
        remember(watchlistViewModel) { watchlistViewModel::createTraktWatchlist },
        remember(watchlistViewModel) { watchlistViewModel::createMdblistWatchlist },
        remember(watchlistViewModel) { watchlistViewModel::deleteWatchlist },
        remember(watchlistViewModel) { watchlistViewModel::renameWatchlist },
    )
    val hiddenActions = HiddenActions(
        remember(libraryViewModel, toast, titleHiddenText) {
            { id ->
                libraryViewModel.hideTitle(id)
                toast.show(titleHiddenText)
            }
        },
    )
    // Both the verdict lookup and the setter are bound directly to the library view model, with no
    // toast.
    val verdictActions = RecommendationVerdictActions(
        remember(libraryViewModel) { libraryViewModel::recommendationVerdict },
        remember(libraryViewModel) { libraryViewModel::setRecommendationVerdict },
    )
    // A new AgeFilterMatcher and a new PosterContextNavActions are constructed on every
    // recomposition of SelviViaApp. The other provided values come from collected state or the
    // action objects above.
    CompositionLocalProvider(
        LocalLibraryItems provides libraryItems.value,
        LocalProfileSettings provides settings.value,
        LocalAgeFilter provides AgeFilterMatcher(ageFilter.value.filter),
        LocalLibraryActions provides libraryActions,
        LocalWatchlists provides watchlists.value,
        LocalWatchlistActions provides watchlistActions,
        LocalHiddenActions provides hiddenActions,
        LocalRecommendationVerdictActions provides verdictActions,
        LocalPosterContextNavActions provides PosterContextNavActions(openDetailsFromContext, openDrillInFromContext),
    ) {
        // Opens the item's details page and immediately autoplays on top of it.
        fun navigateToPlayer(item: LibraryItem, title: String?) {
            // Focus is committed before either navigate call, while route still refers to the
            // screen being left.
            focusState.commitFocusStateForRoute(route)
            DetailsHandoff.preview = item.toMetaPreview()
            DetailsHandoff.armed = true
            // Details is pushed single-top before the player, so backing out of the player lands
            // on that item's details page. DetailsHandoff.preview and .armed are set before
            // either navigate call.
            navController.navigate("details/${Uri.encode(item.type)}/${Uri.encode(item.imdbId)}") {
                launchSingleTop = true
            }
            navController.navigate(playerRoute("_autoplay_", title))
        }

        // The arguments are positional, so their order must match SelviViaShell's parameter list.
        SelviViaShell(
            focusState,
            route,
            navController,
            activeProfile,
            destinations,
            currentDestination,
            isTopLevel,
            immersiveDetails,
            sidebarFocusIndex,
            playbackRequests,
            onExit,
            libraryViewModel,
            appViewModel,
            modifier,
            openDetailsAction,
            onSidebarSelect,
            openDrillIn,
            settingsViewModel,
            screens,
            settings,
            openDetailsFromContext,
            scope,
            uiState,
            returnHome,
            sidebarState,
            showExitDialog,
            ::navigateToPlayer,
        )
    }
}

/**
 * The id and name (what the drill_in route reads as {id} and {name}) are encoded into single path
 * segments. For example, id "a/b" becomes "a%2Fb", so the slash does not split the route.
 */
fun drillInRoute(family: DrillInFamily, id: String, name: String): String =
    "drill_in/${family.key}/${Uri.encode(id)}/${Uri.encode(name)}"

/**
 * A blank url becomes "_autoplay_" and a null or blank title becomes "_notitle_". For example,
 * playerRoute("", " ") gives "player/_autoplay_/_notitle_", and playerRoute("a b", "X") gives
 * "player/a%20b/X".
 */
fun playerRoute(url: String, title: String?): String {
    val encodedUrl = Uri.encode(url.ifBlank { "_autoplay_" })
    val t = title?.takeIf { it.isNotBlank() }
    return "player/$encodedUrl/${Uri.encode(t ?: "_notitle_")}"
}
