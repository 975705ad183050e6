/*
 * Registers the signed-in profile's navigation destinations on a NavGraphBuilder and wires each
 * screen's callbacks to navigation, the app view model and the profile's settings. The local
 * composable extension builds each Compose destination from a route string.
 * ProfileNavGraphBuilder, invoked as a function on the graph builder, calls that extension once
 * per route. Settings, sidebar screens and UI state arrive as State holders and are read inside
 * each destination's content, so they take effect when a screen composes, not when the graph is
 * built. Autoplay runs in the supplied coroutine scope: it loads the meta, stores a launch state
 * in _state and only then navigates to the player.
 */
package app.selvivia.androidtv.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.ComposeNavigator
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.DrillInFamily
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.domain.model.enabledAddons
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.buildAutoplayLaunchState
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.SelviViaApplication
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import app.selvivia.androidtv.ui.screens.details.DetailsScreen
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.DetailsViewModelFactory
import app.selvivia.androidtv.ui.screens.details.v2.DetailsScreenV2
import app.selvivia.androidtv.ui.screens.person.PersonScreen
import app.selvivia.androidtv.ui.screens.hub.resolveHub
import app.selvivia.androidtv.ui.screens.ProfilesScreen
import app.selvivia.androidtv.ui.screens.board.BoardScreen
import app.selvivia.androidtv.ui.screens.search.NativeSearchScreen
import app.selvivia.androidtv.ui.screens.search.SearchScreen
import app.selvivia.androidtv.ui.screens.settings.SettingsScreen
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.utils.screenNameLabelRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Adds a destination drawn by the ComposeNavigator from just a route and arguments. It sets no
 * transitions or deep links of its own.
 */
fun NavGraphBuilder.composable(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
) {
    // getNavigator fails when no ComposeNavigator is registered with the provider, so the graph
    // must be built on a controller that carries one, as RootPreservingNavHostController does.
    val destination = ComposeNavigator.Destination(provider.getNavigator(ComposeNavigator::class.java), content)
    // Placeholders in the route, such as {type} or {personId}, become the keys read later from
    // entry.arguments.
    destination.route = route
    // Every route below passes no argument list, so each placeholder is read back as a nullable
    // string and parsed by hand where a number is needed.
    arguments.forEach { argument ->
        destination.addArgument(argument.name, argument.argument)
    }
    addDestination(destination)
}

/**
 * The profile's route table. Each route whose screen is in the build is registered here; the
 * others (see the end of [invoke]) join when their screens do.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal class ProfileNavGraphBuilder(
    private val profile: Profile,
    private val openDetails: (String, String, MetaPreview?) -> Unit,
    private val onSidebarSelect: (String) -> Unit,
    private val openDrillIn: (DrillInFamily, String, String) -> Unit,
    private val focusState: FocusStateViewModel,
    private val libraryViewModel: LibraryViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val appViewModel: AppViewModel,
    private val navController: RootPreservingNavHostController,
    private val screens: State<List<SidebarScreen>>,
    private val openDetailsFromContext: (String, String, MetaPreview?) -> Unit,
    private val route: String,
    private val settings: State<ProfileSettings>,
    private val scope: CoroutineScope,
    private val navigateToPlayer: (LibraryItem, String?) -> Unit,
    private val sidebarFocusIndex: MutableIntState,
    private val returnHome: () -> Unit,
    private val uiState: State<AppUiState>,
) : (NavGraphBuilder) -> Unit {
    /**
     * Plain navigation for callbacks that push a route without first committing the current
     * route's focus state.
     */
    private val navigate: (String) -> Unit = { navController.navigate(it) }

    /**
     * Inside with(builder), composable resolves to the same-package extension above, with the
     * graph builder as its receiver.
     */
    override fun invoke(builder: NavGraphBuilder) = with(builder) {
        // Home. Plain detail opens drop any preview, while onOpenItem passes the tapped item
        // itself as the preview; a missing type or id becomes an empty string.
        composable("board") {
            BoardScreen(
                profile,
                onOpenDetails = { type, id, _ -> openDetails(type, id, null) },
                onOpenItem = { openDetails(it.type.orEmpty(), it.id.orEmpty(), it) },
                // A hub tile opens its item (hub_item route).
                onOpenHubItem = { hubType, item, presetOrder ->
                    SelviViaAppLambda28(focusState, this@ProfileNavGraphBuilder.route, navController, 0)(hubType, item, presetOrder)
                },
                // With the profile's "Autoplay from Continue Watching", its card resumes over the details page.
                onContinueWatchingItemClick = { item ->
                    if (settings.value.autoplayContinueWatching) autoplay(item) else openDetails(item.type, item.imdbId, null)
                },
                model = focusState,
                libraryModel = libraryViewModel,
                settingsModel = settingsViewModel,
            )
        }
        // Genres and decades share HubRoute, which takes the system key and the title resource
        // used when no sidebar screen names the hub.
        composable("genres") { HubRoute("genres", R.string.nav_genres) }
        composable("decades") { HubRoute("decades", R.string.nav_decades) }
        // presetOrder is a query part of the route, so it may be absent; HubItemRoute reads all
        // four values from the entry.
        composable("hub_item/{hubType}/{slug}/{name}?presetOrder={presetOrder}") { entry ->
            HubItemRoute(entry, appViewModel, profile, focusState, openDetails, navigate)
        }
        composable("drill_in/{family}/{id}/{name}") { entry ->
            DrillInRoute(entry, appViewModel, settings.value, profile, focusState, openDetails, navigate)
        }
        // ProfileSessionEffect builds this route with Uri.encode on both parts, so they are
        // decoded here. A missing part becomes an empty string.
        composable("details/{type}/{id}") { entry ->
            val type = Uri.decode(entry.arguments?.getString("type").orEmpty())
            val id = Uri.decode(entry.arguments?.getString("id").orEmpty())
            // The stream becomes a minimal LibraryItem. A null videoId makes autoplay fall back to
            // the item's imdbId.
            val onPlayStream: (String, String?) -> Unit = { metaId, videoId ->
                autoplay(LibraryItem(metaId, type, "", null, currentVideoId = videoId))
            }
            // The trailer screen plays the launch state the app's trailer opener sets from the page's meta
            // (the page's own view model, which both pages take from this entry).
            val application = LocalContext.current.applicationContext as SelviViaApplication
            // viewModel {} is scoped to this back stack entry, so the factory runs only on first
            // creation and later compositions of either layout get the stored instance.
            val details: DetailsViewModel = viewModel {
                DetailsViewModelFactory(appViewModel.metaRepository, application, appViewModel.addonRepository, 0).invoke(this)
            }
            // The trailer opens only once the page's meta has loaded; before that, meta is null
            // and the tap does nothing.
            val onOpenTrailer: () -> Unit = {
                details.uiState.value.meta?.toPreview()?.let { SelviViaAppLambda28(focusState, this@ProfileNavGraphBuilder.route, navController, 1)(type, id, it) }
            }
            // The immersive page unless the profile chose the classic one; each page's switch
            // writes the other layout.
            if (settings.value.detailsLayout == "classic") {
                // Only the classic page gets the collection route and the focus view model.
                DetailsScreen(
                    profile = profile,
                    type = type,
                    id = id,
                    addonRepository = appViewModel.addonRepository,
                    metaRepository = appViewModel.metaRepository,
                    onPlayStream = onPlayStream,
                    onOpenTrailer = onOpenTrailer,
                    onOpenPerson = { personId -> navigate("person/$personId") },
                    onOpenDetails = openDetails,
                    onOpenCollection = { tmdbId -> navigate("collection/$tmdbId") },
                    onSwitchLayout = { settingsViewModel.updateSettings { it.copy(detailsLayout = "v2") } },
                    focusStateViewModel = focusState,
                )
            } else {
                // Only this layout can play a direct URL, through the player route built by
                // playerRoute.
                DetailsScreenV2(
                    profile = profile,
                    type = type,
                    id = id,
                    addonRepository = appViewModel.addonRepository,
                    metaRepository = appViewModel.metaRepository,
                    onPlayStream = onPlayStream,
                    onPlayUrl = { url, title -> navigate(playerRoute(url, title)) },
                    onOpenTrailer = onOpenTrailer,
                    onOpenPerson = { personId -> navigate("person/$personId") },
                    onOpenDetails = openDetails,
                    onSwitchLayout = { settingsViewModel.updateSettings { it.copy(detailsLayout = "classic") } },
                )
            }
        }
        // getOrThrow rethrows a failed defaults load to ProfilesScreen, and the PIN calls pass
        // empty completion callbacks.
        composable("profiles") {
            ProfilesScreen(
                uiState.value.profiles, profile.id,
                onSelectProfile = appViewModel::setActiveProfileId,
                onCreateProfile = appViewModel::createProfile,
                onLoadFilterDefaults = { appViewModel.loadContentFilterDefaults().getOrThrow() },
                onFetchImport = appViewModel::fetchProfileForImport,
                onCommitImport = appViewModel::commitImportedProfile,
                onUpdateProfile = appViewModel::upsertProfile,
                onDeleteProfile = { id -> appViewModel.deleteProfile(id) },
                onVerifyPin = appViewModel::verifyProfilePin,
                onSetPin = { id, pin -> appViewModel.setProfilePin(id, pin) {} },
                onRemovePin = { id -> appViewModel.clearProfilePin(id) {} },
                onBack = { navController.popBackStack() },
            )
        }
        // Profile removal goes through ProfileDeleteLambda with this controller and the app view
        // model, keyed by the removed profile's id.
        composable("settings") {
            SettingsScreen(
                settingsViewModel, focusState, onBack = { navController.popBackStack() },
                onUpdateProfile = appViewModel::upsertProfile,
                onSetPin = appViewModel::setProfilePin,
                onRemovePin = appViewModel::clearProfilePin,
                onRemoveProfile = { ProfileDeleteLambda(navController, appViewModel, 0)(it.id) },
            )
        }
        // isPlayerActive is set when the route enters composition. The DisposableEffect block must
        // end in the result that PlayerActiveOnDispose supplies.
        composable("player/{url}/{title}") { entry ->
            // Polling and full syncs pause while the player is on screen.
            DisposableEffect(Unit) {
                appViewModel.isPlayerActive = true
                PlayerActiveOnDispose(appViewModel)
            }
            // A fresh SelviViaAppNavLambda is built on each composition and invoked with this
            // route's AnimatedContentScope and entry.
            SelviViaAppNavLambda(appViewModel, navController, settingsViewModel)(this, entry)
        }
        // Addon search when the profile's search source is "addon", native search otherwise; the
        // pending query lives outside the branch, so a switch of source carries it over.
        composable("search") {
            // The query starts as null, which means no pending query for either search screen.
            val searchQuery = remember { mutableStateOf<String?>(null) }
            // The source is read on each composition, so a change in settings swaps the screen in
            // place.
            if (settings.value.searchSource == "addon") {
                // Keyed on settingsViewModel, so the callback instance stays the same across
                // recompositions of this branch.
                val onPlayProvider = remember(settingsViewModel) { SettingsSourceLambda(settingsViewModel, searchQuery, 0) }
                // Each screen receives the pending query once and clears it through its consume
                // callback, so a later recomposition does not apply the query again.
                SearchScreen(
                    profile = profile,
                    addonRepository = appViewModel.addonRepository,
                    metaRepository = appViewModel.metaRepository,
                    catalogRepository = appViewModel.catalogRepository,
                    repository = appViewModel.repository,
                    onSelect = openDetails,
                    onPlayProvider = onPlayProvider,
                    initialQuery = searchQuery.value,
                    onConsumeInitialQuery = { searchQuery.value = null },
                    null,
                    focusModel = focusState,
                )
            } else {
                // This branch builds its own callback over the same query holder.
                val onPlayProvider = remember(settingsViewModel) { SettingsSourceLambda(settingsViewModel, searchQuery, 1) }
                // Person opens here commit this route's focus state before navigating, unlike the
                // navigate shorthand.
                NativeSearchScreen(
                    onOpenDetails = { type, id, _ -> openDetails(type, id, null) },
                    onOpenPerson = { personId ->
                        focusState.commitFocusStateForRoute(this@ProfileNavGraphBuilder.route)
                        navController.navigate("person/$personId")
                    },
                    focusStateViewModel = focusState,
                    providerSyncSettings = getProviderSyncSettings(profile),
                    onSaveSearch = onPlayProvider,
                    initialQuery = searchQuery.value,
                    onInitialQueryConsumed = { searchQuery.value = null },
                )
            }
        }
        // The trailer route is drawn by TrailerNavContent, invoked with this scope and entry.
        composable("trailer_embed") { entry -> TrailerNavContent(appViewModel, navController)(this, entry) }
        // SidebarScreenRoute parses the id itself, and the hub list is collected with the
        // lifecycle on each composition of this route.
        composable("screen/{screenId}") { entry ->
            SidebarScreenRoute(
                entry.arguments?.getString("screenId"),
                screens.value,
                profile,
                focusState,
                openDetails,
                libraryViewModel,
                { hubType, item, presetOrder ->
                    SelviViaAppLambda28(focusState, this@ProfileNavGraphBuilder.route, navController, 0)(hubType, item, presetOrder)
                },
                navigate,
                returnHome,
                hubs = appViewModel.hubs.collectAsStateWithLifecycle().value,
            )
        }
        // A non-numeric id falls back to 0; for example, "person/abc" opens person 0.
        composable("person/{personId}") { entry ->
            val personId = entry.arguments?.getString("personId")?.toIntOrNull() ?: 0
            // The filmography starts in the profile's chosen sort order.
            PersonScreen(
                personId, appViewModel.metaRepository, appViewModel.repository,
                onBack = { navController.popBackStack() },
                onOpenDetails = { type, id, _ -> openDetails(type, id, null) },
                defaultSortOrder = settings.value.filmographySortOrder,
                providerSyncSettings = getProviderSyncSettings(profile),
                focusStateViewModel = focusState,
            )
        }
        // Details' name argument goes unused: openDetails is called with a null preview.
        composable("collection/{imdbId}") { entry ->
            CollectionNavContent({ type, id, _ -> openDetails(type, id, null) }, focusState, profile)(this, entry)
        }
    }

    /**
     * Plays the item's video (else the title) over its details page: the player autoplays the launch
     * state left for it, the title's meta, that video and the profile's add-ons.
     */
    private fun autoplay(item: LibraryItem) {
        // The work runs in the caller's scope, outside composition. A failed meta load gives a
        // null meta, and the player is still opened, with a null title.
        scope.launch {
            val meta = appViewModel.metaRepository.getMeta(item.type, item.imdbId).getOrNull()?.meta
            val addons = profile.enabledAddons
            // _state has to be written before navigateToPlayer, because the player takes the
            // launch state left there. For example, with no currentVideoId and an imdbId of "tt1",
            // the launch video id is "tt1".
            _state = buildAutoplayLaunchState(
                meta, item.type, item.currentVideoId ?: item.imdbId, addons,
                addons.associate { it.url to appViewModel.addonRepository.displayName(it) }, autoplay = true,
            )
            navigateToPlayer(item, meta?.name)
        }
    }

    /** The genres or decades hub: the sidebar screen's hub, else the built-in one. */
    @Composable
    private fun HubRoute(systemKey: String, defaultTitle: Int) {
        // Collected here so that a change in the hub list recomposes the route.
        val hubs = appViewModel.hubs.collectAsStateWithLifecycle()
        // The sidebar screen carrying this system key, if the profile has one.
        val screen = screens.value.firstOrNull { it.systemKey == systemKey }
        // When the screen's hub does not resolve, the built-in hub for the key is taken from an
        // empty list; the !! fails if even that is null.
        val hub = resolveHub(hubs.value, screen?.hubId, systemKey) ?: resolveHub(emptyList(), null, systemKey)!!
        // The screen's name is shown through its label resource when screenNameLabelRes knows it,
        // else as typed. With no screen, the route's default title is used.
        val title = screen?.name?.let { name -> screenNameLabelRes(name)?.let { stringResource(it) } ?: name }
            ?: stringResource(defaultTitle)
        // Persons open through the plain navigate shorthand.
        HubScreenSurface(hub, title, profile, focusState, openDetails) { navigate("person/$it") }
    }
}
