/*
 * Renders the details page for one title on a TV layout. DetailsViewModel loads the metadata,
 * while library, watchlist and profile state come from composition locals. The page shows a hero
 * backdrop, a row of secondary buttons, one primary play or resume button, and chip buttons that
 * open a cast/crew, similar-titles or episodes row. A single chipMode value decides which row is
 * shown, and several LaunchedEffects react to it and to uiState to move focus, start loads, or
 * restore the row saved in FocusStateViewModel. An optional trailer countdown runs once the meta
 * is loaded, and context menus and drawers for seasons, episodes, providers, layout and watchlists
 * are drawn over everything.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.SeriesState
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LocalLibraryActions
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.LocalWatchlists
import app.selvivia.androidtv.ui.components.ActionButton
import app.selvivia.androidtv.ui.components.ContextMenu
import app.selvivia.androidtv.ui.components.DetailHeroBackground
import app.selvivia.androidtv.ui.components.DetailHeroContentBlock
import app.selvivia.androidtv.ui.components.DetailHeroLogo
import app.selvivia.androidtv.ui.components.DrawerAction
import app.selvivia.androidtv.ui.components.EpisodesRow
import app.selvivia.androidtv.ui.components.FilterChipRow
import app.selvivia.androidtv.ui.components.ErrorDialog
import app.selvivia.androidtv.ui.components.ItemContextDrawer
import app.selvivia.androidtv.ui.components.ListPickerItem
import app.selvivia.androidtv.ui.components.LocalGlassToast
import app.selvivia.androidtv.ui.components.PosterRow
import app.selvivia.androidtv.ui.components.PosterSize
import app.selvivia.androidtv.ui.components.SeasonsRow
import app.selvivia.androidtv.ui.components.SecondaryActionButton
import app.selvivia.androidtv.ui.components.localizedMessage
import app.selvivia.androidtv.ui.components.rememberRateGatedHero
import app.selvivia.androidtv.ui.components.hasHeroGateFields
import app.selvivia.androidtv.ui.LocalAgeFilter
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.screens.withEpisodeOverlay
import app.selvivia.androidtv.domain.model.enabledAddons
import app.selvivia.androidtv.domain.model.hasStreamAddon
import app.selvivia.androidtv.domain.model.isReadOnly
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.domain.model.isUserLibraryItem
import app.selvivia.androidtv.domain.model.seriesPlaybackState
import app.selvivia.androidtv.domain.stremio.isKnownTitle
import app.selvivia.androidtv.domain.stremio.isSeriesShaped
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.playback.pickRandomEpisode
import app.selvivia.androidtv.utils.formatEpisodeCode
import app.selvivia.androidtv.utils.formatLocalizedDateSkeleton
import app.selvivia.androidtv.ui.focus.initialFocus
import app.selvivia.androidtv.ui.focus.rememberInitialFocus
import app.selvivia.androidtv.ui.player.formatEpisodeSubtitle
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import app.selvivia.androidtv.utils.ReleaseBannerKind
import app.selvivia.androidtv.utils.isFutureRelease
import java.time.Clock
import java.util.Locale
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Keys that dismiss the autoplay-trailer countdown. */
val COUNTDOWN_CANCEL_KEYS: Set<Key> = setOf(
    Key.DirectionLeft, Key.DirectionRight, Key.DirectionUp, Key.DirectionDown,
    Key.DirectionCenter, Key.Enter, Key.NumPadEnter,
)

/**
 * Composable entry point for one title, identified by type and id from the route. onPlayStream
 * receives the meta id (falling back to id) and a video id. Movie buttons pass the meta id as the
 * video id, and long-press passes null for movies or the episode id for series. libraryViewModel
 * defaults to an instance built by the container factory, while focusStateViewModel must be
 * supplied by the caller.
 */
@Composable
fun DetailsScreen(
    profile: Profile,
    type: String,
    id: String,
    addonRepository: AddonRepository,
    metaRepository: MetaRepository,
    onPlayStream: (metaId: String, videoId: String?) -> Unit,
    onOpenTrailer: () -> Unit,
    onOpenPerson: (personId: Int) -> Unit,
    onOpenDetails: (type: String, id: String, preview: MetaPreview) -> Unit,
    onOpenCollection: (collectionTmdbId: Int) -> Unit,
    onSwitchLayout: () -> Unit,
    modifier: Modifier = Modifier,
    libraryViewModel: DetailsLibraryViewModel = viewModel(factory = rememberSelviViaContainerViewModelFactory()),
    focusStateViewModel: FocusStateViewModel,
) {
    // Kept as a plain Context so that click handlers and the provider-error collector can call
    // getString outside composition.
    val context = LocalContext.current
    // Toast controller used only by the provider-switch error collector below.
    val toastController = LocalGlassToast.current
    // The cast throws ClassCastException if the application context is not a SelviViaApplication.
    val application = context.applicationContext as SelviViaApplication
    // The viewModel initializer runs only when no DetailsViewModel exists yet for this owner. A
    // recomposition with other repositories therefore keeps the first instance and the
    // repositories it was built with.
    val detailsViewModel: DetailsViewModel = viewModel {
        DetailsViewModelFactory(metaRepository, application, addonRepository, 0).invoke(this)
    }
    // The State holder is kept alongside the delegated value because restoreCastCrewFocus,
    // focusInitialDetailsControl and restoreEpisodesFocus receive it. Passing the holder instead
    // of a captured value lets them read uiState as it is at the moment they run.
    val uiStateHolder = detailsViewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateHolder
    // Focus requester of the invisible anchor below. The episodes row also uses it as its exit
    // target, so leaving that row goes back through the anchor.
    val contentFocusRequester = LocalContentFocusRequester.current
    // Handed to the anchor's initialFocus modifier.
    val initialFocusState = rememberInitialFocus()
    val navRailPadding = LocalNavRailPadding.current

    // The enabled-addon list keys both the load effect and the addonNames cache, so a change to
    // the profile's addons triggers a reload.
    val enabledAddons = profile.enabledAddons
    val primaryAddonUrl = enabledAddons.firstOrNull()?.url
    // Display name per enabled addon, keyed by addon URL.
    val addonNames = remember(enabledAddons) {
        // If two enabled addons share a URL, associate keeps the name of the later one.
        enabledAddons.associate { addon -> addon.url to addonRepository.displayName(addon) }
    }

    // Library entries are looked up by the route id, not the meta id. When the title is not in the
    // library, libraryItem is null, so currentSeason, currentVideoId and seriesState are null and
    // inWatchlist is false.
    val libraryItems = LocalLibraryItems.current
    val libraryActions = LocalLibraryActions.current
    val libraryItem = libraryItems[id]
    // The library's current season is also a key of the load effect. Progress that moves to
    // another season therefore reloads the details for that season.
    val currentSeason = libraryItem?.let { getCurrentSeason(it) }
    val currentVideoId = libraryItem?.currentVideoId
    // Being in the watchlist needs both a library entry and isUserLibraryItem to hold for it.
    val inWatchlist = libraryItem != null && isUserLibraryItem(libraryItem)
    // Matches the watchlist by id. With no library item, the id is compared against null.
    val watchlist = LocalWatchlists.current.firstOrNull { it.id == libraryItem?.watchlistId }
    val watchlistName = watchlist?.name
    // A read-only watchlist makes the watchlist button act as "add" and open the picker instead of
    // removing the title.
    val readOnlyWatchlist = watchlist != null && isReadOnly(watchlist)
    // Null for titles not in the library. The resume and start-over branches test its state and
    // episodeId.
    val seriesState = libraryItem?.let { seriesPlaybackState(it) }

    // Empty until the meta arrives, so every episode-derived value below starts out as null or
    // empty.
    val videos = uiState.meta?.videos ?: emptyList()
    // Recomputed only when the library entry or the episode list changes.
    val currentVideo = remember(libraryItem, videos) { libraryItem?.resolveCurrentVideo(videos) }
    // The loaded meta's type wins over the route type once it is known.
    val resolvedType = uiState.meta?.type ?: type
    // Before the meta loads, isSeries falls back to the route type being "series". Some branches
    // below test isSeries and others test resolvedType == "series". A title whose type is not
    // "series" but whose meta is series-shaped gets episode controls, but no series subtitle, no
    // season or episode menus and no provider choice.
    val isSeries = uiState.meta?.isSeriesShaped() ?: (resolvedType == "series")
    // knownTitle gates the trailer, cast/crew and similar chips and the autoplay countdown. It
    // also chooses the entry requester.
    val knownTitle = isKnownTitle(resolvedType, uiState.meta?.id ?: id)
    // For series, the first playable episode is preferred. If there is none, the first episode in
    // orderedEpisodes order is used. Non-series titles always get null.
    val firstPlayable = remember(videos, isSeries) { if (isSeries) firstPlayableEpisode(videos) else null }
    val defaultEpisode = remember(firstPlayable, videos, isSeries) {
        firstPlayable ?: if (isSeries) orderedEpisodes(videos).firstOrNull() else null
    }
    // True when the library already names an episode, or when a default episode exists to start
    // from.
    val hasPlayableSeries = isSeries && (seriesState?.episodeId != null || defaultEpisode != null)
    val hasStreamAddon = profile.hasStreamAddon

    // Wraps the callback so the countdown and the trailer button share one action.
    val openTrailer: () -> Unit = { onOpenTrailer() }

    val autoplayTrailers = profile.settings.autoplayTrailers
    val autoplayTrailerDelay = profile.settings.autoplayTrailerDelay
    // Null whenever no countdown is running. Otherwise it holds the seconds left that the overlay
    // at the bottom shows.
    var trailerCountdown by remember { mutableStateOf<Int?>(null) }
    // Remembered without keys, so once set it stays true for as long as the screen is in
    // composition.
    var trailerCancelled by remember { mutableStateOf(false) }
    // Autoplay-trailer countdown; once cancelled it does not restart.
    LaunchedEffect(uiState.meta != null, autoplayTrailers, autoplayTrailerDelay, trailerCancelled) {
        // Returns before counting when the title is not known, autoplay is off, the user
        // cancelled, or the meta has not loaded.
        if (!knownTitle || !autoplayTrailers || trailerCancelled || uiState.meta == null) return@LaunchedEffect
        // With a delay of 5, the overlay shows 5, 4, 3, 2, 1 for one second each, and the trailer
        // opens after about five seconds. With a delay of 0 or less the range is empty and the
        // trailer opens at once.
        for (remaining in autoplayTrailerDelay downTo 1) {
            trailerCountdown = remaining
            delay(1_000)
        }
        // The overlay is cleared before navigating so it does not linger if the screen stays
        // composed.
        trailerCountdown = null
        // Reached only when the loop ran to completion without the coroutine being cancelled.
        openTrailer()
    }
    // A back-press while the countdown runs cancels it.
    BackHandler(enabled = trailerCountdown != null) {
        // Setting trailerCancelled changes a key of the countdown effect. This cancels its pending
        // delay, so openTrailer is not reached.
        trailerCountdown = null
        trailerCancelled = true
    }

    // Episode playback uses the meta id when loaded, otherwise the route id, together with the
    // episode's own id.
    val playEpisode: (Video) -> Unit = { video -> onPlayStream(uiState.meta?.id ?: id, video.id) }

    // Reloads whenever the addons, the route, or the library's current season change.
    LaunchedEffect(enabledAddons, type, id, currentSeason) {
        detailsViewModel.load(enabledAddons, type, id, currentSeason)
    }

    // Set by the episodes row. It drives the episode overlay on the hero and is cleared when
    // episodes mode ends.
    var focusedEpisode by remember { mutableStateOf<Video?>(null) }
    // A non-null season number opens the season context menu for that season.
    var seasonMenu by remember { mutableStateOf<Int?>(null) }
    // A non-null episode opens the episode context menu.
    var episodeMenu by remember { mutableStateOf<Video?>(null) }
    // Opens the episode provider drawer. Closing the drawer hands focus back to
    // providerButtonRequester.
    var providerDrawerOpen by remember { mutableStateOf(false) }
    val providerButtonRequester = remember { FocusRequester() }
    // Opens the layout drawer, whose dismissal returns focus to settingsRequester.
    var settingsDrawerOpen by remember { mutableStateOf(false) }
    val settingsRequester = remember { FocusRequester() }
    // Keyed on Unit, so it collects for the whole time the screen is composed, and every emitted
    // provider-switch failure shows one toast.
    LaunchedEffect(Unit) {
        detailsViewModel.providerSwitchError.collect { toastController.show(context.getString(R.string.details_provider_switch_failed)) }
    }
    // Shared by the episode start-over, movie start-over and trailer buttons. Start-over needs a
    // series for the first and a movie for the second, and the trailer takes it only when
    // focusTargetKey is "trailer". So at most one of them holds it.
    val startOverRequester = remember { FocusRequester() }
    // Target of the episodes row. The seasons row's down key and the restore effects use it.
    val episodesRowRequester = remember { FocusRequester() }
    // Given to whichever primary play or resume button is composed.
    val primaryRequester = remember { FocusRequester() }
    // Held by the watchlist button. It is the entry target for unknown titles and the place focus
    // returns when the item drawer closes.
    val watchlistRequester = remember { FocusRequester() }
    // Opens the ItemContextDrawer, which is composed only once the meta has loaded.
    var itemDrawerOpen by remember { mutableStateOf(false) }
    val watchlistActions = LocalWatchlistActions.current

    // Restored action-chip mode, so a return from a drill-down lands in the same row.
    val restored = remember(type, id) { focusStateViewModel.restoreDetailsState(type, id) }
    // True when the saved state names a chip row or a clicked person or similar title. This starts
    // the restore effect below.
    val restoreSubMode = restored.chipMode != 0 || restored.lastClickedCastPersonId != null ||
        restored.lastClickedSimilarTitleId != null
    // The chip mode is saved as an ordinal. getOrNull maps an out-of-range value, for example 7,
    // to NONE instead of throwing. Keying on type and id resets the mode for a new title.
    val chipModeHolder = remember(type, id) {
        mutableStateOf(DetailChipMode.entries.getOrNull(restored.chipMode) ?: DetailChipMode.NONE)
    }
    var chipMode by chipModeHolder
    // The person last opened from the cast row, restored so the row can mark it again. Choosing a
    // credits season clears it.
    var castPersonId by remember(type, id) { mutableStateOf(restored.lastClickedCastPersonId) }
    // Id of the similar title last focused, used to reopen the similar row at the same poster.
    var similarTitleId by remember(type, id) { mutableStateOf(restored.lastClickedSimilarTitleId) }
    // Stays true until the restore effect has placed focus in the saved row.
    var restoring by remember(type, id) { mutableStateOf(restoreSubMode) }
    // rememberSaveable survives configuration changes, so initial focus is placed only once per
    // saved instance. It is not keyed on the title.
    val initialFocusHandled = rememberSaveable { mutableStateOf(false) }
    // Starts at 2 when the saved chip mode is 1, 2 or 3, and at 0 otherwise. Every chip click,
    // similar-poster focus and exitChipMode set it back to 0.
    var chipFocusStage by remember(type, id) { mutableStateOf(if (restored.chipMode in 1..3) 2 else 0) }
    // Set by the episodes and similar chips. It is cleared once that row has taken focus, which
    // may happen only after its data arrives.
    val subRowFocusPendingHolder = remember { mutableStateOf(false) }
    var subRowFocusPending by subRowFocusPendingHolder
    val castChipRequester = remember { FocusRequester() }
    val similarChipRequester = remember { FocusRequester() }
    // Known titles enter through the cast/crew chip, because unknown titles have no such chip and
    // use the watchlist button instead.
    val entryRequester = if (knownTitle) castChipRequester else watchlistRequester
    val similarRowRequester = remember { FocusRequester() }
    val episodesChipRequester = remember { FocusRequester() }
    val castRowRequester = remember { FocusRequester() }
    // Keyed on the title and passed as a holder to restoreCastCrewFocus. The cast chip sets it to
    // whether credits could be shown at the moment of the click.
    val creditsEnteredHolder = remember(type, id) { mutableStateOf(false) }
    var creditsEntered by creditsEnteredHolder
    // Used by exitChipMode to request chip focus from a coroutine.
    val scope = rememberCoroutineScope()

    // Re-runs when the meta changes as well as when the mode does, so the similar list is
    // requested again once the meta has loaded.
    LaunchedEffect(chipMode, uiState.meta) {
        when (chipMode) {
            DetailChipMode.CAST_CREW -> Unit // the credits arrive with the meta
            // The similar chip also requests this load when the list is empty, so entering the
            // mode can start the load from both places.
            DetailChipMode.SIMILAR -> detailsViewModel.loadSimilarTitles(resolvedType, id)
            else -> Unit
        }
    }
    // Leaving episodes mode drops the hero's episode overlay, and leaving similar mode drops the
    // similar-title hero.
    LaunchedEffect(chipMode) {
        if (chipMode != DetailChipMode.EPISODES) focusedEpisode = null
        if (chipMode != DetailChipMode.SIMILAR) detailsViewModel.clearFocusedSimilarPreview()
    }
    // Re-runs on a mode change and whenever creditsEntryHold flips, handing over holders so the
    // helper sees the latest values.
    LaunchedEffect(chipMode, uiState.creditsEntryHold) {
        restoreCastCrewFocus(castRowRequester, uiStateHolder, creditsEnteredHolder, chipModeHolder)
    }

    // Backdrop preview; in episode mode it carries the focused episode.
    val heroPreview = uiState.meta?.let { meta ->
        val preview = meta.toPreview()
        // The episode overlay is applied only to series in episodes mode. Every other case shows
        // the plain title preview.
        val episode = focusedEpisode
        if (isSeries && episode != null && chipMode == DetailChipMode.EPISODES) {
            preview.withEpisodeOverlay(episode)
        } else {
            preview
        }
    }
    // Matches the job text "Director" exactly, so a differently cased job does not count.
    val hasDirector = uiState.meta?.creditsCrew?.any { it.job == "Director" } == true
    val hasCast = !uiState.meta?.creditsCast.isNullOrEmpty()
    // Credits are offered only after loading finishes, and only when the meta has a director or at
    // least one cast member.
    val canShowCredits = !uiState.isLoading && uiState.meta != null && (hasDirector || hasCast)
    // Focus target of the seasons row. The episodes row uses it as its up target.
    val seasonsRowRequester = remember { FocusRequester() }

    // The lengths of the lists are keys so that the effect runs again as data arrives. Until the
    // saved row has content, it returns without clearing restoring and tries again on the next
    // change.
    LaunchedEffect(
        chipMode, restoring, uiState.isLoading, uiState.meta,
        uiState.similarTitles.size, uiState.seasons.size, canShowCredits,
    ) {
        // Does nothing once a restore has completed or when nothing was saved.
        if (!restoring) return@LaunchedEffect
        // Each mode waits for its own data: credits, similar titles or seasons. NONE waits until
        // the meta has loaded and loading has finished, then focuses the entry control.
        val target = when (chipMode) {
            DetailChipMode.CAST_CREW -> castRowRequester.takeIf { canShowCredits }
            DetailChipMode.SIMILAR -> similarRowRequester.takeIf { uiState.similarTitles.isNotEmpty() }
            DetailChipMode.EPISODES -> episodesRowRequester.takeIf { uiState.seasons.isNotEmpty() }
            DetailChipMode.NONE -> entryRequester.takeIf { !uiState.isLoading && uiState.meta != null }
        } ?: return@LaunchedEffect
        // Focus is requested before the flag and saved state are cleared, so a later recomposition
        // does not restore again.
        target.requestFocus()
        restoring = false
        // Clearing the saved state makes a later visit to this title start from a fresh layout.
        focusStateViewModel.clearDetailsState(type, id)
    }

    // A lambda rather than a value, so each call reflects the current state. A movie with a stream
    // addon gets the primary button. A series with no addon, or with no playable episode, gets the
    // episodes chip. A movie without an addon gets the entry requester.
    val primaryFocusTarget: () -> FocusRequester = {
        when {
            hasStreamAddon && (!isSeries || hasPlayableSeries) -> primaryRequester
            isSeries -> episodesChipRequester
            else -> entryRequester
        }
    }
    // Moves focus to the primary action once the first load has finished.
    LaunchedEffect(chipMode, uiState.isLoading, uiState.meta != null) {
        // The saveable initialFocusHandled flag and the chip mode holder are passed in, so the
        // helper can check them when the load finishes.
        focusInitialDetailsControl(
            hasStreamAddon, isSeries, episodesChipRequester, entryRequester, hasPlayableSeries, primaryRequester,
            uiStateHolder, initialFocusHandled, chipModeHolder,
        )
    }

    // Leaves the open chip row and returns focus to its chip.
    val exitChipMode: () -> Unit = {
        val chipRequester = when (chipMode) {
            // The requester is chosen before chipMode is reset. Otherwise the when would always
            // see NONE and fall back to the cast chip.
            DetailChipMode.SIMILAR -> similarChipRequester
            DetailChipMode.EPISODES -> episodesChipRequester
            else -> castChipRequester
        }
        chipMode = DetailChipMode.NONE
        focusedEpisode = null
        creditsEntered = false
        chipFocusStage = 0
        subRowFocusPending = false
        detailsViewModel.clearFocusedSimilarPreview()
        focusStateViewModel.clearDetailsState(type, id)
        scope.launch { chipRequester.requestFocus() }
    }

    // onPreviewKeyEvent sees keys before the focused control does. It returns false, so a
    // direction key both cancels the countdown and still moves focus.
    Box(
        modifier.fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (trailerCountdown != null && event.type == KeyEventType.KeyDown &&
                    event.key in COUNTDOWN_CANCEL_KEYS
                ) {
                    // The same two assignments as the countdown's back handler: the overlay
                    // disappears and the effect restarts into its early return.
                    trailerCountdown = null
                    trailerCancelled = true
                }
                false
            },
    ) {
        // Back leaves any open chip row. The similar and episodes rows also consume Back on key-up
        // themselves and call exitChipMode.
        BackHandler(enabled = chipMode != DetailChipMode.NONE) { exitChipMode() }

        // Invisible focus anchor that hands focus on to the primary action.
        Box(
            Modifier.size(1.dp).alpha(0f)
                .initialFocus(initialFocusState)
                .focusRequester(contentFocusRequester)
                .onFocusChanged { focusState ->
                    if (focusState.isFocused) primaryFocusTarget().requestFocus()
                }
                .focusable(),
        )

        // Similar mode hides the title's backdrop behind solid black. Every other mode draws the
        // hero, including the episode overlay.
        if (chipMode == DetailChipMode.SIMILAR) {
            Box(Modifier.fillMaxSize().background(Color.Black))
        } else {
            DetailHeroBackground(heroPreview, Modifier.fillMaxSize())
        }
        // A 40% black scrim dims the background while any chip row is open.
        if (chipMode != DetailChipMode.NONE) {
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)))
        }
        // A gradient from transparent to 80% black over the bottom 60% of the screen.
        Box(
            Modifier.fillMaxWidth().fillMaxHeight(0.6f).align(Alignment.BottomCenter)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f)))),
        )

        // One weighted column fills the whole width. Everything below is placed inside it by
        // alignment and padding.
        Row(Modifier.fillMaxSize()) {
            Box(Modifier.weight(1f).fillMaxHeight()) {
                // The logo appears only with no chip row open, and gets no preview while loading.
                if (chipMode == DetailChipMode.NONE) {
                    DetailHeroLogo(
                        preview = if (!uiState.isLoading) heroPreview else null,
                        modifier = Modifier.align(Alignment.TopStart)
                            .padding(start = navRailPadding + 40.dp, top = 100.dp),
                    )
                }

                // Follows the similar title that currently has focus. It is null when none has
                // focus, for example after clearFocusedSimilarPreview.
                val similarHero = rememberRateGatedHero(uiState.focusedSimilarPreview)
                // Only previews that are enriched or carry the hero gate fields reach the logo and
                // content block. The others leave them without a preview while showSimilarHero is
                // still true.
                val gatedSimilarHero = similarHero?.takeIf { it.enriched || hasHeroGateFields(it) }
                val showSimilarHero = chipMode == DetailChipMode.SIMILAR && similarHero != null
                // The series line is hidden in episodes mode and while a similar title is shown as
                // hero.
                val showSeriesMeta = resolvedType == "series" && !showSimilarHero &&
                    chipMode != DetailChipMode.EPISODES

                // A premiere label replaces the series statistics. PREMIERES_TODAY gets its own
                // string, and any other kind shows the formatted date. If date formatting returns
                // null, the label is null and the statistics are used instead.
                val premiereLabel = if (showSeriesMeta) {
                    seriesPremiere(videos)?.let { premiere ->
                        when (premiere.kind) {
                            ReleaseBannerKind.PREMIERES_TODAY -> context.getString(R.string.premieres_today)
                            else -> formatLocalizedDateSkeleton(premiere.date, "yMMMMd")
                                ?.let { date -> context.getString(R.string.coming_soon_date, date) }
                        }
                    }
                } else {
                    null
                }

                // Series line: status · seasons · episodes · average runtime.
                val seriesSubtitle = premiereLabel ?: if (showSeriesMeta) {
                    // Season 0 is not counted. For seasons [0, 1, 2] the count is 2.
                    val seasonCount = uiState.seasons.count { it != 0 }
                    // Counts only episodes with a season other than 0, an episode number, and a
                    // release date that is not in the future.
                    val episodeCount = videos.count { video ->
                        val season = video.season
                        season != null && season != 0 && video.episode != null && !isFutureRelease(video.released)
                    }
                    // Averages the positive runtimes outside season 0; episodes with no season are
                    // kept. For runtimes 42, 45, 0 and null the list is [42, 45], the average is
                    // 43.5, and roundToInt gives 44. ifEmpty returns null before average() can
                    // produce NaN, which roundToInt would reject with an exception.
                    val averageRuntime = videos.asSequence()
                        .filter { it.season != 0 }
                        .mapNotNull { it.runtime }
                        .filter { it > 0 }
                        .toList()
                        .ifEmpty { null }
                        ?.average()
                        ?.roundToInt()
                    // Parts are added in a fixed order: status, season count, episode count,
                    // runtime. Any part that is missing is simply skipped.
                    val parts = buildList {
                        // Known statuses are matched in lowercase with Locale.ROOT, and "pilot"
                        // adds no part at all. Any other status has " Series" removed regardless
                        // of case, so "Limited Series" becomes "Limited".
                        uiState.meta?.status?.takeIf { !it.isBlank() }?.let { status ->
                            when (status.lowercase(Locale.ROOT)) {
                                "returning series" -> context.getString(R.string.details_status_returning)
                                "planned" -> context.getString(R.string.details_status_planned)
                                "canceled" -> context.getString(R.string.details_status_canceled)
                                "ended" -> context.getString(R.string.details_status_ended)
                                "pilot" -> null
                                "in production" -> context.getString(R.string.details_status_in_production)
                                else -> status.replace(" Series", "", ignoreCase = true)
                            }
                        }?.let { add(it) }
                        // Plural resources receive the count twice: once to choose the form and
                        // once as the format argument.
                        if (seasonCount > 0) {
                            add(context.resources.getQuantityString(R.plurals.details_season_count, seasonCount, seasonCount))
                        }
                        if (episodeCount > 0) {
                            add(context.resources.getQuantityString(R.plurals.details_episode_count, episodeCount, episodeCount))
                        }
                        // The null check comes first, so a list with no positive runtime adds no
                        // runtime part.
                        if (averageRuntime != null && averageRuntime > 0) {
                            add(context.getString(R.string.details_runtime, averageRuntime))
                        }
                    }
                    // Parts are joined with a middle dot. If no part was added, the result is
                    // blank and the subtitle becomes null.
                    parts.joinToString(" · ").takeIf { !it.isBlank() }
                } else {
                    null
                }

                // The release shown is the theatrical date, then the digital date, then the
                // release date. A label appears only when daysUntilRelease, measured against the
                // UTC clock, returns a value.
                val movieReleaseLabel = if (resolvedType == "movie" && !showSimilarHero) {
                    uiState.meta?.let { meta ->
                        val release = meta.theatricalRelease ?: meta.digitalRelease ?: meta.releaseDate
                        if (release != null && daysUntilRelease(release, Clock.systemUTC()) != null) {
                            formatLocalizedDateSkeleton(release, "yMMMMd")
                                ?.let { date -> context.getString(R.string.coming_soon_date, date) }
                        } else {
                            null
                        }
                    }
                } else {
                    null
                }

                // Starts 285dp from the top, to the right of the nav rail padding. The buttons and
                // the hero content block sit side by side in it.
                Column(
                    modifier = Modifier.align(Alignment.TopStart).fillMaxWidth()
                        .padding(start = navRailPadding + 20.dp, top = 285.dp, end = 48.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A movie counts as resumable when its library entry has a positive time
                    // offset.
                    val hasResume = resolvedType == "movie" && libraryItem != null && libraryItem.timeOffset > 0L
                    // A series counts as in progress only with state IN_PROGRESS and a non-blank
                    // episode id.
                    val hasEpisodeInProgress = resolvedType == "series" &&
                        seriesState?.state == SeriesState.IN_PROGRESS &&
                        !seriesState.episodeId.isNullOrBlank()
                    // The random button also needs hasEligibleRandomEpisode to accept at least one
                    // of the episodes.
                    val showRandom = isSeries && hasStreamAddon && hasEligibleRandomEpisode(videos)
                    // Which secondary button takes the shared start-over focus requester.
                    val focusTargetKey = when {
                        // Mirrors which of the buttons below is given startOverRequester. When the
                        // key is "watchlist", the movie primary button sends Up to the watchlist
                        // button instead.
                        hasStreamAddon && hasEpisodeInProgress -> "start_ep_over"
                        hasStreamAddon && hasResume -> "start_over"
                        knownTitle -> "trailer"
                        else -> "watchlist"
                    }

                    // The button column takes the weighted space on the left, and the hero content
                    // block follows it on the right.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The button column is wrapped so it can be nudged 10dp to the left
                        // without affecting the row's layout.
                        Box(Modifier.weight(1f), contentAlignment = Alignment.TopCenter) {
                            Column(Modifier.offset(x = (-10).dp), horizontalAlignment = Alignment.Start) {
                                val meta = uiState.meta
                                // In similar mode the secondary buttons are hidden with alpha 0
                                // but stay composed. exitChipMode can therefore still move focus
                                // to similarChipRequester.
                                val showChips = chipMode != DetailChipMode.SIMILAR
                                // Counts the secondary buttons other than trailer and settings.
                                // These are the episode start-over, start-over, random, watchlist,
                                // and either clear-progress plus mark-watched for movies or a
                                // single progress button otherwise. A resumable movie with
                                // clearable progress counts 1 + 1 + 2 = 4. A plain movie counts 1
                                // + 1 = 2.
                                val buttonCount = (if (hasStreamAddon && hasEpisodeInProgress) 1 else 0) +
                                    (if (hasStreamAddon && hasResume) 1 else 0) +
                                    (if (showRandom) 1 else 0) + 1 +
                                    (if (resolvedType == "movie") (if (libraryItem?.hasClearableProgress() == true) 1 else 0) + 1 else 1)
                                // The trailer is shown only if it would make at most four counted
                                // buttons. The resumable movie above, at 4, loses it, while the
                                // plain movie at 2 keeps it.
                                val showTrailer = knownTitle && buttonCount + 1 <= 4

                                Row(
                                    modifier = Modifier.alpha(if (showChips) 1f else 0f),
                                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // Start-over uses the resolved current episode, falling back
                                    // to the playback state's episode id. If both are null the
                                    // click does nothing.
                                    if (hasStreamAddon && hasEpisodeInProgress) {
                                        SecondaryActionButton(
                                            text = stringResource(R.string.details_start_ep_over),
                                            icon = Icons.Default.Replay,
                                            onClick = {
                                                val videoId = currentVideo?.id ?: seriesState?.episodeId
                                                if (videoId != null) {
                                                    // Progress is cleared before playback starts.
                                                    libraryViewModel.clearEpisodeProgress(uiState.meta?.id, videoId, videos)
                                                    onPlayStream(uiState.meta?.id ?: id, videoId)
                                                }
                                            },
                                            focusRequester = startOverRequester,
                                        )
                                    }
                                    // The movie start-over marks the title unwatched with the flag
                                    // set to true, then plays it with the route id as the video
                                    // id.
                                    if (hasStreamAddon && hasResume) {
                                        SecondaryActionButton(
                                            text = stringResource(R.string.details_start_over),
                                            icon = Icons.Default.Replay,
                                            onClick = {
                                                libraryActions.markAsUnwatched(id, true)
                                                onPlayStream(meta?.id ?: id, id)
                                            },
                                            focusRequester = startOverRequester,
                                        )
                                    }
                                    // Shares startOverRequester only when no start-over button
                                    // exists.
                                    if (showTrailer) {
                                        SecondaryActionButton(
                                            text = stringResource(R.string.details_trailer),
                                            icon = Icons.Default.Movie,
                                            onClick = { openTrailer() },
                                            focusRequester = if (focusTargetKey == "trailer") startOverRequester else null,
                                        )
                                    }
                                    // If pickRandomEpisode finds no episode, nothing plays.
                                    if (showRandom) {
                                        SecondaryActionButton(
                                            text = stringResource(R.string.details_random_episode),
                                            icon = Icons.Default.Shuffle,
                                            onClick = {
                                                pickRandomEpisode(videos)?.let { episode ->
                                                    onPlayStream(uiState.meta?.id ?: id, episode.id)
                                                }
                                            },
                                        )
                                    }
                                    // In a writable watchlist, the label names that list for
                                    // removal, or falls back to a generic in-watchlist text when
                                    // the list has no name. Otherwise the add label is shown.
                                    val watchlistLabel = if (inWatchlist && !readOnlyWatchlist) {
                                        if (watchlistName != null) {
                                            stringResource(R.string.details_remove_from_watchlist, watchlistName)
                                        } else {
                                            stringResource(R.string.details_in_watchlist)
                                        }
                                    } else {
                                        stringResource(R.string.details_add_to_watchlist)
                                    }
                                    // The watchlist button is always composed, which is why it can
                                    // serve as the entry and fallback focus target.
                                    SecondaryActionButton(
                                        text = watchlistLabel,
                                        icon = if (inWatchlist && !readOnlyWatchlist) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                                        onClick = {
                                            if (inWatchlist && !readOnlyWatchlist) {
                                                // Removal goes directly through the watchlist
                                                // actions, keyed by the route id.
                                                watchlistActions.removeFromWatchlist(id)
                                            } else {
                                                // Adding goes through the ItemContextDrawer instead
                                                // of acting at once.
                                                itemDrawerOpen = true
                                            }
                                        },
                                        focusRequester = watchlistRequester,
                                    )
                                    // Movies get two separate buttons. Other types get one
                                    // progress button whose label depends on the state.
                                    if (resolvedType == "movie") {
                                        // Shown only when the library entry reports clearable
                                        // progress. The click handler is DetailsScreenLambda10,
                                        // built from the library actions and the id.
                                        if (libraryItem?.hasClearableProgress() == true) {
                                            SecondaryActionButton(
                                                text = stringResource(R.string.details_clear_progress),
                                                icon = Icons.Default.Restore,
                                                onClick = DetailsScreenLambda10(libraryActions, id, 0),
                                            )
                                        }
                                        // A missing library entry counts as not watched, so the
                                        // button offers to mark the movie watched.
                                        val watched = libraryItem?.watched == true
                                        // Marking as watched passes the meta's name, defaulting to
                                        // empty, along with its poster and age. Marking as
                                        // unwatched passes false.
                                        SecondaryActionButton(
                                            text = stringResource(if (!watched) R.string.details_mark_watched else R.string.details_mark_unwatched),
                                            icon = if (watched) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                                            onClick = { if (!watched) libraryActions.markAsWatched(id, type, uiState.meta?.name.orEmpty(), uiState.meta?.poster, uiState.meta?.derivedAge) else libraryActions.markAsUnwatched(id, false) },
                                        )
                                    } else {
                                        // Any of three signals counts as progress: watched, a
                                        // positive offset, or any watched episode ids.
                                        val hasProgress = libraryItem?.watched == true ||
                                            (libraryItem?.timeOffset ?: 0L) > 0L ||
                                            libraryItem?.watchedIds?.isNotEmpty() == true
                                        val isSeriesType = resolvedType == "series"
                                        // Checked in order: clearable progress, then watched, then
                                        // no progress at all. Any remaining case means partial
                                        // progress, labelled as unwatching. For example, a series
                                        // with two watched ids that is not fully watched and has
                                        // nothing clearable gets the series-unwatched label.
                                        val labelRes = when {
                                            libraryItem?.hasClearableProgress() == true ->
                                                if (isSeriesType) R.string.details_clear_ep_progress else R.string.details_clear_progress
                                            libraryItem?.watched == true ->
                                                if (isSeriesType) R.string.details_mark_series_unwatched else R.string.details_mark_unwatched
                                            !hasProgress ->
                                                if (isSeriesType) R.string.details_mark_series_watched else R.string.details_mark_watched
                                            else ->
                                                if (isSeriesType) R.string.details_mark_series_unwatched else R.string.details_mark_unwatched
                                        }
                                        // The icon follows the same order: clearable progress
                                        // shows Restore, any progress shows Visibility, and none
                                        // shows VisibilityOff.
                                        SecondaryActionButton(
                                            text = stringResource(labelRes),
                                            icon = when {
                                                libraryItem?.hasClearableProgress() == true -> Icons.Default.Restore
                                                hasProgress -> Icons.Default.Visibility
                                                else -> Icons.Default.VisibilityOff
                                            },
                                            onClick = {
                                                if (libraryItem?.hasClearableProgress() == true) {
                                                    // Clearable progress is reset with the flag set to
                                                    // true, like the movie start-over.
                                                    libraryActions.markAsUnwatched(id, true)
                                                } else {
                                                    // Without progress the title is marked watched. With
                                                    // partial or full progress it is marked unwatched
                                                    // with the flag set to false.
                                                    if (!hasProgress) libraryActions.markAsWatched(id, type, uiState.meta?.name.orEmpty(), uiState.meta?.poster, uiState.meta?.derivedAge) else libraryActions.markAsUnwatched(id, false)
                                                }
                                            },
                                        )
                                    }
                                    // Opens the layout drawer. Its focus requester lets dismissal
                                    // return focus here.
                                    SecondaryActionButton(
                                        text = stringResource(R.string.details_settings_button),
                                        icon = Icons.Default.Settings,
                                        onClick = { settingsDrawerOpen = true },
                                        focusRequester = settingsRequester,
                                    )
                                }
                                // Fixed 6dp gap between the secondary buttons and the primary
                                // column.
                                Spacer(Modifier.height(6.dp))

                                // While a similar title is focused, its logo replaces the primary
                                // and chip buttons.
                                if (showSimilarHero) {
                                    DetailHeroLogo(preview = gatedSimilarHero)
                                } else {
                                    // The primary action, if any, comes first, followed by the
                                    // chips.
                                    Column(
                                        verticalArrangement = Arrangement.spacedBy(6.dp),
                                        horizontalAlignment = Alignment.Start,
                                    ) {
                                        // Movies with a stream addon get a resume button when they
                                        // have an offset, and a play button otherwise.
                                        if (hasStreamAddon && resolvedType == "movie") {
                                            // Up from the primary button goes to whichever
                                            // secondary button focusTargetKey named.
                                            val primaryModifier = Modifier.focusProperties {
                                                up = if (focusTargetKey == "watchlist") watchlistRequester else startOverRequester
                                            }
                                            if (hasResume) {
                                                // Duration minus offset, clamped at 0 and divided by
                                                // 60. With duration 6000 and offset 1500 this gives
                                                // 4500 / 60 = 75. If the offset exceeds the duration
                                                // the result is 0 and no time is shown.
                                                val remainingMinutes =
                                                    (libraryItem?.let { max(it.duration - it.timeOffset, 0L) } ?: 0L) / 60
                                                // No time-left text unless at least a minute remains
                                                // and the duration is known.
                                                val timeLeft = if (remainingMinutes > 0L && libraryItem != null && libraryItem.duration > 0L) {
                                                    // Under an hour only minutes are shown. Otherwise 75
                                                    // splits into 1 hour and 15 minutes.
                                                    if (remainingMinutes < 60L) {
                                                        stringResource(R.string.continue_watching_minutes_left, max(remainingMinutes, 1L).toInt())
                                                    } else {
                                                        stringResource(
                                                            R.string.continue_watching_hours_minutes_left,
                                                            (remainingMinutes / 60).toInt(),
                                                            (remainingMinutes % 60).toInt(),
                                                        )
                                                    }
                                                } else {
                                                    null
                                                }
                                                // The time left is appended after a middle dot when
                                                // it is known.
                                                val label = if (timeLeft != null) {
                                                    stringResource(R.string.details_resume) + " · " + timeLeft
                                                } else {
                                                    stringResource(R.string.details_resume)
                                                }
                                                // Click passes the meta id as both arguments, while
                                                // long-press passes null as the video id.
                                                ActionButton(
                                                    text = label,
                                                    icon = Icons.Default.PlayArrow,
                                                    onClick = { onPlayStream(meta?.id ?: id, meta?.id ?: id) },
                                                    modifier = primaryModifier,
                                                    focusRequester = primaryRequester,
                                                    onLongClick = { onPlayStream(meta?.id ?: id, null) },
                                                )
                                            } else {
                                                // Same callbacks as the resume button, labelled as
                                                // plain play.
                                                ActionButton(
                                                    text = stringResource(R.string.details_play),
                                                    icon = Icons.Default.PlayArrow,
                                                    onClick = { onPlayStream(meta?.id ?: id, meta?.id ?: id) },
                                                    modifier = primaryModifier,
                                                    focusRequester = primaryRequester,
                                                    onLongClick = { onPlayStream(meta?.id ?: id, null) },
                                                )
                                            }
                                        } else if (hasStreamAddon && isSeries) {
                                            // Series send Up to startOverRequester regardless of
                                            // focusTargetKey.
                                            val primaryModifier = Modifier.focusProperties { up = startOverRequester }
                                            val playback = seriesState
                                            val episodeId = playback?.episodeId
                                            // An in-progress series resumes its current episode.
                                            // The code comes from the resolved video, else from
                                            // the playback label, else is empty.
                                            if (playback != null && playback.state == SeriesState.IN_PROGRESS && episodeId != null) {
                                                val code = currentVideo?.let {
                                                    formatEpisodeCode(it.season, it.episode, it.seasonRelativeEpisode)
                                                } ?: playback.episodeLabel ?: ""
                                                // Seconds left, truncated to minutes. For example,
                                                // 3725 gives 62, shown as 1 hour and 2 minutes.
                                                // Anything under 60 seconds gives 0 and shows no
                                                // time.
                                                val remainingSec = playback.timeRemainingSec
                                                val timeLeft = if (remainingSec == null) {
                                                    null
                                                } else {
                                                    val minutes = remainingSec.toLong() / 60
                                                    if (minutes > 0L) {
                                                        if (minutes < 60L) {
                                                            stringResource(R.string.continue_watching_minutes_left, max(minutes, 1L).toInt())
                                                        } else {
                                                            stringResource(
                                                                R.string.continue_watching_hours_minutes_left,
                                                                (minutes / 60).toInt(),
                                                                (minutes % 60).toInt(),
                                                            )
                                                        }
                                                    } else {
                                                        null
                                                    }
                                                }
                                                // The resume label is followed by the episode code
                                                // and, when known, the time left.
                                                val label = if (timeLeft != null) {
                                                    stringResource(R.string.details_resume) + " " + code + " · " + timeLeft
                                                } else {
                                                    stringResource(R.string.details_resume) + " " + code
                                                }
                                                // Click plays the resolved video through
                                                // playEpisode. It falls back to the playback state's
                                                // episode id only when the video is not in the
                                                // loaded list.
                                                ActionButton(
                                                    text = label,
                                                    icon = Icons.Default.PlayArrow,
                                                    onClick = {
                                                        currentVideo?.let(playEpisode) ?: onPlayStream(meta?.id ?: id, episodeId)
                                                    },
                                                    modifier = primaryModifier,
                                                    focusRequester = primaryRequester,
                                                    onLongClick = { onPlayStream(meta?.id ?: id, currentVideo?.id ?: episodeId) },
                                                )
                                            } else if (playback != null && playback.state == SeriesState.NEXT_UP && episodeId != null) {
                                                // A next-up series shows play plus the episode code,
                                                // with no time left.
                                                val code = currentVideo?.let {
                                                    formatEpisodeCode(it.season, it.episode, it.seasonRelativeEpisode)
                                                } ?: playback.episodeLabel ?: ""
                                                ActionButton(
                                                    text = stringResource(R.string.details_play) + " " + code,
                                                    icon = Icons.Default.PlayArrow,
                                                    onClick = {
                                                        currentVideo?.let(playEpisode) ?: onPlayStream(meta?.id ?: id, episodeId)
                                                    },
                                                    modifier = primaryModifier,
                                                    focusRequester = primaryRequester,
                                                    onLongClick = { onPlayStream(meta?.id ?: id, currentVideo?.id ?: episodeId) },
                                                )
                                            } else if (defaultEpisode != null) {
                                                // With no library playback state, the default
                                                // episode from the list is offered.
                                                val code = formatEpisodeCode(
                                                    defaultEpisode.season, defaultEpisode.episode, defaultEpisode.seasonRelativeEpisode,
                                                )
                                                // Click and long-press both play the default
                                                // episode's id.
                                                ActionButton(
                                                    text = stringResource(R.string.details_play) + " " + code,
                                                    icon = Icons.Default.PlayArrow,
                                                    onClick = { playEpisode(defaultEpisode) },
                                                    modifier = primaryModifier,
                                                    focusRequester = primaryRequester,
                                                    onLongClick = { onPlayStream(meta?.id ?: id, defaultEpisode.id) },
                                                )
                                            }
                                        } else if (hasStreamAddon) {
                                            // Types that are neither movie nor series get a plain
                                            // play button with the same ids as the movie one.
                                            ActionButton(
                                                text = stringResource(R.string.details_play),
                                                icon = Icons.Default.PlayArrow,
                                                onClick = { onPlayStream(meta?.id ?: id, meta?.id ?: id) },
                                                modifier = Modifier.focusProperties { up = startOverRequester },
                                                focusRequester = primaryRequester,
                                                onLongClick = { onPlayStream(meta?.id ?: id, null) },
                                            )
                                        }
                                        // Selecting the episodes chip passes the library's current
                                        // season, or the default episode's season, to the
                                        // DetailsCallbacks callback, and skips that call when
                                        // neither is known. It then opens episodes mode and marks
                                        // row focus as pending.
                                        if (isSeries) {
                                            ActionButton(
                                                text = stringResource(R.string.details_episodes),
                                                icon = null,
                                                onClick = {
                                                    (currentSeason ?: defaultEpisode?.season)?.let(DetailsCallbacks(detailsViewModel, 2))
                                                    chipMode = DetailChipMode.EPISODES
                                                    chipFocusStage = 0
                                                    subRowFocusPending = true
                                                },
                                                focusRequester = episodesChipRequester,
                                            )
                                        }
                                        // enterCreditsMode receives the library's current season
                                        // only if that season is among the loaded seasons, and
                                        // null otherwise.
                                        if (knownTitle) {
                                            ActionButton(
                                                text = stringResource(R.string.details_cast_crew),
                                                icon = null,
                                                onClick = {
                                                    detailsViewModel.enterCreditsMode(libraryItem?.let { getCurrentSeason(it) }?.takeIf { it in uiState.seasons })
                                                    chipMode = DetailChipMode.CAST_CREW
                                                    chipFocusStage = 0
                                                    creditsEntered = canShowCredits
                                                },
                                                focusRequester = castChipRequester,
                                            )
                                        }
                                        // The similar list is requested here only when it is
                                        // empty. The mode effect above may request it as well.
                                        if (knownTitle) {
                                            ActionButton(
                                                text = stringResource(R.string.details_similar_titles),
                                                icon = null,
                                                onClick = {
                                                    chipMode = DetailChipMode.SIMILAR
                                                    chipFocusStage = 0
                                                    subRowFocusPending = true
                                                    if (uiState.similarTitles.isEmpty()) detailsViewModel.loadSimilarTitles(resolvedType, id)
                                                },
                                                focusRequester = similarChipRequester,
                                            )
                                        }
                                        // Shown only for movies whose meta names a collection, and
                                        // opens it by that id.
                                        if (resolvedType == "movie" && uiState.meta?.collectionTmdbId != null) {
                                            ActionButton(
                                                text = stringResource(R.string.details_collections),
                                                icon = null,
                                                onClick = { uiState.meta?.collectionTmdbId?.let(onOpenCollection) },
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // Gets no preview while loading, and the gated similar hero while one is
                        // shown. The subtitle is the series line, falling back to the movie
                        // release label. The flag for an open chip row is passed as chipMode ==
                        // NONE, and the remaining positional values are passed unchanged.
                        DetailHeroContentBlock(
                            if (!uiState.isLoading) (if (showSimilarHero) gatedSimilarHero else heroPreview) else null,
                            Modifier.offset(y = 32.dp),
                            seriesSubtitle ?: movieReleaseLabel,
                            6,
                            false,
                            chipMode == DetailChipMode.NONE,
                            560.dp,
                        )
                    }
                }

                // The credits panel covers the top of the content area only in cast/crew mode.
                if (chipMode == DetailChipMode.CAST_CREW) {
                    Box(Modifier.align(Alignment.TopStart).fillMaxWidth().padding(top = 24.dp)) {
                        // A spinner is shown while the details load.
                        if (uiState.isLoading) {
                            Box(
                                Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 90.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator(Modifier.size(32.dp), color = Color.White, strokeWidth = 3.dp)
                            }
                        } else if (canShowCredits) {
                            // The season filter appears only for series that have at least one
                            // season.
                            val showSeasonFilter = resolvedType == "series" && uiState.seasons.isNotEmpty()
                            // -1 is the "all seasons" option.
                            val seasonOptions = remember(uiState.seasons) { listOf(-1) + uiState.seasons }
                            // Option -1 stands for all seasons. With seasons [1, 2, 3] the options
                            // are [-1, 1, 2, 3], and season 2 selects index 2. A season that is
                            // not in the list gives -1, which is coerced to 0.
                            val selectedIndex = seasonOptions.indexOf(uiState.creditsSeason ?: -1).coerceAtLeast(0)
                            // Scoped credits count only when a season was loaded for them and at
                            // least one of their lists has entries.
                            val hasScopedCredits = uiState.loadedCreditsSeason != null &&
                                (!uiState.scopedCreditsCast.isNullOrEmpty() || !uiState.scopedCreditsCrew.isNullOrEmpty())
                            // Resolved once here and reused by the chip labels and the heading.
                            val allLabel = stringResource(R.string.details_credits_all)
                            val specialsLabel = stringResource(R.string.details_season_specials)
                            val seasonFormat = stringResource(R.string.details_season_number)
                            Column {
                                if (showSeasonFilter) {
                                    // Choosing a season clears the highlighted person and hands
                                    // the season, -1 for all, to the DetailsCallbacks callback.
                                    // The filter holds castRowRequester only while
                                    // creditsEntryHold is false.
                                    FilterChipRow(
                                        options = seasonOptions,
                                        selectedIndex = selectedIndex,
                                        onSelect = { _, season ->
                                            castPersonId = null
                                            DetailsCallbacks(detailsViewModel, 3)(season)
                                        },
                                        label = { season ->
                                            when (season) {
                                                -1 -> allLabel
                                                // Season 0 is labelled as specials. Other seasons
                                                // are formatted with Locale.ROOT into the season
                                                // pattern.
                                                0 -> specialsLabel
                                                else -> String.format(Locale.ROOT, seasonFormat, season)
                                            }
                                        },
                                        focusRequester = if (!uiState.creditsEntryHold) castRowRequester else null,
                                    )
                                }
                                // The heading names the season of loaded scoped credits, or the
                                // season being loaded during the hold. Otherwise it is unscoped.
                                val scopeSeason = when {
                                    hasScopedCredits -> uiState.loadedCreditsSeason
                                    uiState.creditsEntryHold -> uiState.creditsSeason
                                    else -> null
                                }
                                // A scoped heading wraps the season label in its own string, with
                                // 0 again shown as specials.
                                val heading = if (scopeSeason != null) {
                                    val scopeLabel = if (scopeSeason == 0) {
                                        specialsLabel
                                    } else {
                                        String.format(Locale.ROOT, seasonFormat, scopeSeason)
                                    }
                                    stringResource(R.string.details_cast_crew_scoped, scopeLabel)
                                } else {
                                    stringResource(R.string.details_cast_crew)
                                }
                                Text(
                                    heading,
                                    modifier = Modifier.padding(start = navRailPadding + 20.dp, top = 8.dp),
                                    color = Color.White,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                // During the hold a spinner stands in place of the cast row.
                                if (uiState.creditsEntryHold) {
                                    Box(
                                        Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 90.dp),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        CircularProgressIndicator(Modifier.size(32.dp), color = Color.White, strokeWidth = 3.dp)
                                    }
                                } else {
                                    // Scoped lists replace the meta's credits only when scoped
                                    // credits are present.
                                    val crew = if (hasScopedCredits) uiState.scopedCreditsCrew else uiState.meta?.creditsCrew
                                    val cast = if (hasScopedCredits) uiState.scopedCreditsCast else uiState.meta?.creditsCast
                                    // `FocusRequester.Cancel` stops a left move out of the cast
                                    // row when there is no season filter.
                                    val leftRequester = if (showSeasonFilter) FocusRequester.Default else FocusRequester.Cancel
                                    // The cast row groups people by role only for scoped credits.
                                    // Its first card uses castRowRequester, and Back on that first
                                    // card calls exitChipMode.
                                    CastRow(
                                        crew = crew,
                                        cast = cast,
                                        modifier = Modifier.focusProperties { left = leftRequester },
                                        type = resolvedType,
                                        groupByRole = hasScopedCredits,
                                        firstCardFocusRequester = castRowRequester,
                                        onPersonClick = { person ->
                                            val personId = when (person) {
                                                is CastRowItem.Actor -> person.member.id
                                                is CastRowItem.Director -> person.member.id
                                                is CastRowItem.Producer -> person.member.id
                                            }
                                            castPersonId = personId
                                            personId?.let(onOpenPerson)
                                        },
                                        selectedPersonId = castPersonId,
                                        onFirstCardBack = exitChipMode,
                                    )
                                }
                            }
                        } else {
                            // Shown when loading finished but there was neither a director nor any
                            // cast.
                            Text(
                                stringResource(R.string.details_cast_crew_empty),
                                modifier = Modifier.padding(start = navRailPadding + 20.dp, top = 20.dp),
                                color = Color.White.copy(alpha = 0.7f),
                            )
                        }
                    }
                }

                // The similar-titles row takes over the content area in similar mode.
                if (chipMode == DetailChipMode.SIMILAR) {
                    // Large posters sit at 46dp from the top, and every other size sits at 68dp.
                    val posterSize = PosterSize.fromId(LocalProfileSettings.current.posterSize)
                    val topPadding = when (posterSize) {
                        PosterSize.LARGE -> 46
                        else -> 68
                    }
                    // Back is consumed on key-up here so it leaves the row and refocuses the
                    // similar chip.
                    Box(
                        Modifier.align(Alignment.TopStart).fillMaxWidth().padding(top = topPadding.dp)
                            .onPreviewKeyEvent { event ->
                                if (event.key == Key.Back && event.type == KeyEventType.KeyUp) {
                                    exitChipMode()
                                    true
                                } else {
                                    false
                                }
                            },
                    ) {
                        // While loading, an empty PosterRow is drawn in its loading state.
                        if (uiState.similarTitlesLoading) {
                            PosterRow(
                                items = emptyList(),
                                onItemFocused = { _, _ -> },
                                onItemClick = {},
                                title = stringResource(R.string.details_similar_titles),
                                isLoading = true,
                            )
                        } else if (uiState.similarTitles.isNotEmpty()) {
                            // Each title is checked with its own type, falling back to this
                            // title's type, together with its derived age.
                            val ageFilter = LocalAgeFilter.current
                            // Recomputed only when the list or the age filter changes.
                            val filtered = remember(uiState.similarTitles, ageFilter) {
                                uiState.similarTitles.filter { ageFilter.accepts(it.type ?: resolvedType, it.derivedAge) }
                            }
                            val lastSimilarId = similarTitleId
                            // Reopens at the last focused title. If that title is missing or was
                            // filtered out, the row starts at 0.
                            val initialIndex = remember(filtered, lastSimilarId) {
                                lastSimilarId?.let { sid -> filtered.indexOfFirst { it.id == sid }.takeIf { it >= 0 } } ?: 0
                            }
                            // Focusing a poster passes it to the DetailsCallbacks callback and
                            // records its id for later restoration. A click on a preview without
                            // an id returns early and opens nothing. Up is blocked with
                            // FocusRequester.Cancel.
                            PosterRow(
                                items = filtered,
                                onItemFocused = { preview, _ ->
                                    DetailsCallbacks(detailsViewModel, 4)(preview)
                                    similarTitleId = preview.id
                                    chipFocusStage = 0
                                },
                                onItemClick = { preview -> onOpenDetails(preview.type ?: resolvedType, preview.id ?: return@PosterRow, preview) },
                                title = stringResource(R.string.details_similar_titles),
                                contentFocusRequester = similarRowRequester,
                                activeIndex = initialIndex,
                                rowKey = if (chipMode == DetailChipMode.SIMILAR) "similar:$id" else null,
                                upFocusRequester = FocusRequester.Cancel,
                                providerSyncSettings = getProviderSyncSettings(profile),
                            )
                        } else if (!uiState.similarTitlesError) {
                            // An empty result without an error shows the empty message.
                            Text(
                                stringResource(R.string.details_similar_empty),
                                modifier = Modifier.padding(start = navRailPadding + 20.dp, top = 20.dp),
                                color = Color.White.copy(alpha = 0.7f),
                            )
                        } else {
                            // A failed load shows the error message instead of the empty one.
                            Text(
                                stringResource(R.string.details_similar_error),
                                modifier = Modifier.padding(start = navRailPadding + 20.dp, top = 20.dp),
                                color = Color.White.copy(alpha = 0.7f),
                            )
                        }
                    }
                    // Focus moves into the similar row only once it has titles. The pending flag
                    // is then cleared so the move happens once per chip press.
                    LaunchedEffect(subRowFocusPending, uiState.similarTitles, chipMode) {
                        if (subRowFocusPending && chipMode == DetailChipMode.SIMILAR && uiState.similarTitles.isNotEmpty()) {
                            similarRowRequester.requestFocus()
                            subRowFocusPending = false
                        }
                    }
                }

                // Everything in this branch, including its remembered state, is dropped when
                // episodes mode ends. Each new entry starts fresh.
                if (chipMode == DetailChipMode.EPISODES) {
                    // Index of each season's first episode in the flat episode list.
                    val seasonStartIndex = remember(uiState.allEpisodes) {
                        // Records the first index of each season in a LinkedHashMap. Episodes
                        // without a season are skipped. For seasons [1, 1, 1, 2, 2, 0] the map is
                        // {1: 0, 2: 3, 0: 5}.
                        val map = LinkedHashMap<Int, Int>()
                        uiState.allEpisodes.forEachIndexed { index, video ->
                            val season = video.season
                            if (season != null && !map.containsKey(season)) map[season] = index
                        }
                        map
                    }
                    // Starts at the library's current episode, and at 0 when there is none or it
                    // is not in the list.
                    val initialEpisodeIndex = remember(uiState.allEpisodes, currentVideoId) {
                        currentVideoId?.let { videoId ->
                            uiState.allEpisodes.indexOfFirst { it.id == videoId }.takeIf { it >= 0 }
                        } ?: 0
                    }
                    // The initial index applies only when the list state is first created.
                    val episodesListState = rememberLazyListState(initialEpisodeIndex)
                    // Keeps the one-time scroll to the current episode from repeating while this
                    // branch stays composed.
                    var episodesScrolled by remember(type, id) { mutableStateOf(false) }
                    // Keyed on whether the list is non-empty, so it runs when episodes first
                    // arrive and scrolls to the current one.
                    LaunchedEffect(uiState.allEpisodes.isNotEmpty()) {
                        if (!episodesScrolled && uiState.allEpisodes.isNotEmpty()) {
                            episodesListState.scrollToItem(initialEpisodeIndex)
                            episodesScrolled = true
                        }
                    }
                    // `scrollTargetIndex` marks a jump made in code. While it is set, scroll
                    // positions do not move the selected season, so passing through earlier
                    // seasons during the jump does not pull the selection back. It is cleared when
                    // the first visible item equals the target, or when the row has reached its end
                    // (a late season's first episode may never become the first visible item), and
                    // at once when the jump leaves the first visible item where it was.
                    var scrollTargetIndex by remember(type, id) { mutableStateOf<Int?>(null) }
                    // Scope for the season jumps, tied to this branch so that leaving episodes
                    // mode cancels them.
                    val episodesScope = rememberCoroutineScope()
                    // Watches the first visible index for as long as episodes mode is open.
                    LaunchedEffect(Unit) {
                        snapshotFlow { episodesListState.firstVisibleItemIndex }.collect { index ->
                            if (scrollTargetIndex == null) {
                                // Without a pending jump, each scroll position is passed to
                                // syncSeasonToEpisode. With the map above, scrolling so that index
                                // 3 is first passes 3.
                                detailsViewModel.syncSeasonToEpisode(index)
                            } else if (scrollTargetIndex == index || !episodesListState.canScrollForward) {
                                // With target 3, intermediate indices are ignored until 3 is first
                                // visible or the row cannot scroll further.
                                scrollTargetIndex = null
                            }
                        }
                    }
                    // The seasons row and the episodes row sit 90dp below the top.
                    Box(Modifier.align(Alignment.TopStart).fillMaxWidth().padding(top = 90.dp)) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            val meta = uiState.meta
                            // The provider choice is offered for series whose meta has a current
                            // provider, an override, or a list of available providers.
                            val hasProviderChoice = resolvedType == "series" && meta != null &&
                                (meta.episodeProvider != null || meta.episodeProviderOverride != null ||
                                    meta.availableEpisodeProviders != null)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Selecting a season hands it to the DetailsCallbacks callback. If
                                // the season has a first episode in the list, the row then jumps
                                // there. A season with no episodes in the list only changes the
                                // selection.
                                SeasonsRow(
                                    seasons = uiState.seasons,
                                    selectedSeason = uiState.selectedSeason,
                                    onSelectSeason = { season: Int ->
                                        DetailsCallbacks(detailsViewModel, 2)(season)
                                        seasonStartIndex[season]?.let { index ->
                                            scrollTargetIndex = index
                                            // The index is captured before the jump so a no-op
                                            // jump can be detected afterwards.
                                            val firstBefore = episodesListState.firstVisibleItemIndex
                                            episodesScope.launch {
                                                // scrollToItem snaps without animating. If the first
                                                // visible item is unchanged afterwards, the target
                                                // is cleared here.
                                                episodesListState.scrollToItem(index)
                                                // A snap that moves nothing emits nothing that would clear the target.
                                                if (episodesListState.firstVisibleItemIndex == firstBefore) scrollTargetIndex = null
                                            }
                                        }
                                    },
                                    onFocusDown = { episodesRowRequester.requestFocus() },
                                    modifier = Modifier.weight(1f, fill = false),
                                    focusRequester = seasonsRowRequester,
                                    onSeasonLongPress = { season -> seasonMenu = season },
                                )
                                // The provider button sits beside the seasons row and opens the
                                // drawer only when the meta is loaded.
                                if (hasProviderChoice) {
                                    SecondaryActionButton(
                                        text = stringResource(R.string.details_episode_provider),
                                        icon = Icons.Default.Settings,
                                        onClick = { if (uiState.meta != null) providerDrawerOpen = true },
                                        focusRequester = providerButtonRequester,
                                    )
                                }
                            }
                            // Back is consumed on key-up and leaves episodes mode, returning focus
                            // to the episodes chip.
                            Box(
                                Modifier.onPreviewKeyEvent { event ->
                                    if (event.key == Key.Back && event.type == KeyEventType.KeyUp) {
                                        exitChipMode()
                                        true
                                    } else {
                                        false
                                    }
                                },
                            ) {
                                // A click plays the episode, and focus feeds the hero overlay.
                                // Long-press opens the episode menu only for series. Up goes to
                                // the seasons row and exit goes to the anchor, which forwards
                                // focus to the primary target. The pending jump target is passed
                                // along as well.
                                EpisodesRow(
                                    episodes = uiState.allEpisodes,
                                    selectedEpisode = uiState.selectedEpisode,
                                    onEpisodeClick = playEpisode,
                                    onEpisodeFocused = { focusedEpisode = it },
                                    onEpisodeLongClick = { video: Video -> if (resolvedType == "series") episodeMenu = video },
                                    onEpisodeSelected = { video: Video -> detailsViewModel.selectEpisode(video) },
                                    upFocusRequester = seasonsRowRequester,
                                    exitFocusRequester = contentFocusRequester,
                                    listState = episodesListState,
                                    metaId = uiState.meta?.id,
                                    initialIndex = initialEpisodeIndex,
                                    blurUnwatched = profile.settings.blurUnwatchedThumbnails,
                                    fallbackThumbnail = uiState.meta?.background,
                                    focusRequester = episodesRowRequester,
                                    scrollTargetIndex = scrollTargetIndex,
                                )
                            }
                        }
                    }
                    // Re-runs when the pending flag, the episode list or the mode changes. The
                    // holders let the helper see current values.
                    LaunchedEffect(subRowFocusPending, uiState.allEpisodes, chipMode) {
                        restoreEpisodesFocus(episodesRowRequester, uiStateHolder, subRowFocusPendingHolder, chipModeHolder)
                    }
                }

                // Placed 300dp above the bottom-start corner of the content area.
                Column(
                    modifier = Modifier.align(Alignment.BottomStart).padding(start = 0.dp, bottom = 300.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // DetailsErrorDialog, below, draws nothing unless there is an error.
                    DetailsErrorDialog(uiState, detailsViewModel)
                }
            }
        }

        // Season menus, episode menus and the provider drawer exist only for titles typed as
        // series.
        if (resolvedType == "series") {
            // Copied into a local so that the smart cast holds while the actions are built.
            val menuSeason = seasonMenu
            val seasonActions = if (menuSeason != null) {
                val meta = uiState.meta
                // The long-pressed season's episodes, taken from the full episode list.
                val seasonEpisodes = uiState.allEpisodes.filter { it.season == menuSeason }
                // Both actions receive the whole video list. Marking watched passes a fresh
                // ArrayList of the season's episodes.
                listOf(
                    DrawerAction(
                        stringResource(R.string.details_mark_season_watched),
                        Icons.Default.VisibilityOff,
                        onClick = {
                            libraryViewModel.markSeasonWatched(
                                meta?.id, type, meta?.name, meta?.poster, ArrayList(seasonEpisodes), videos, meta?.derivedAge,
                            )
                        },
                    ),
                    DrawerAction(
                        stringResource(R.string.details_mark_season_unwatched),
                        Icons.Default.Visibility,
                        onClick = { libraryViewModel.markSeasonUnwatched(meta?.id, seasonEpisodes, videos) },
                    ),
                )
            } else {
                null
            }
            // Visible while a season is chosen. The title shows specials for 0 and the season
            // number otherwise, and the subtitle is the series name.
            ContextMenu(
                visible = seasonMenu != null,
                actions = seasonActions ?: emptyList(),
                onDismiss = { seasonMenu = null },
                title = seasonMenu?.let { season ->
                    if (season == 0) {
                        stringResource(R.string.details_season_specials)
                    } else {
                        stringResource(R.string.details_season_number, season)
                    }
                },
                subtitle = uiState.meta?.name,
            )
            // Selecting a provider closes the drawer, clears the episode overlay, switches with
            // null as the second argument, and returns focus to the provider button. Failures
            // arrive through the toast collector above.
            if (providerDrawerOpen) {
                val meta = uiState.meta
                EpisodeProviderDrawer(
                    current = meta?.episodeProvider,
                    override = meta?.episodeProviderOverride,
                    available = meta?.availableEpisodeProviders,
                    onSelect = { provider ->
                        providerDrawerOpen = false
                        focusedEpisode = null
                        detailsViewModel.switchEpisodeProvider(provider, null)
                        providerButtonRequester.requestFocus()
                    },
                    onDismiss = {
                        providerDrawerOpen = false
                        providerButtonRequester.requestFocus()
                    },
                )
            }
            // Copied into a local so that the smart cast holds inside the action lambdas.
            val menuEpisode = episodeMenu
            val episodeActions = if (menuEpisode != null) {
                val meta = uiState.meta
                // The episode menu looks up the library by meta id, whereas libraryItem above is
                // looked up by route id.
                val episodeItem = meta?.id?.let { libraryItems[it] }
                // With no library entry for the meta id, the episode counts as unwatched.
                val watched = episodeItem != null && episodeItem.isVideoWatched(menuEpisode)
                // An episode is current only while the series is IN_PROGRESS and the entry reports
                // it as its current video.
                val isCurrent = episodeItem?.let { seriesPlaybackState(it) }?.state == SeriesState.IN_PROGRESS &&
                    episodeItem != null && episodeItem.isCurrentVideo(menuEpisode)
                // Always one watched toggle. For the current episode, start over and clear
                // progress with a stream addon, or clear progress alone without one. Select stream
                // is added when an addon exists and the profile autoplays the first stream.
                buildList<DrawerAction> {
                    if (watched) {
                        add(
                            DrawerAction(
                                stringResource(R.string.details_mark_episode_unwatched),
                                Icons.Default.Visibility,
                                onClick = { libraryViewModel.markEpisodeUnwatched(meta?.id, menuEpisode.id, videos) },
                            ),
                        )
                    } else {
                        add(
                            DrawerAction(
                                stringResource(R.string.details_mark_episode_watched),
                                Icons.Default.VisibilityOff,
                                onClick = {
                                    libraryViewModel.markEpisodeWatched(meta?.id, type, meta?.name, meta?.poster, menuEpisode.id, videos, meta?.derivedAge)
                                },
                            ),
                        )
                    }
                    // Copied so that the null check carries into the lambdas.
                    val videoId = menuEpisode.id
                    if (hasStreamAddon && isCurrent && videoId != null) {
                        add(
                            DrawerAction(
                                stringResource(R.string.details_start_over),
                                Icons.Default.RestartAlt,
                                onClick = {
                                    libraryViewModel.clearEpisodeProgress(meta?.id, videoId, videos)
                                    onPlayStream(meta?.id ?: id, menuEpisode.id)
                                },
                            ),
                        )
                        add(
                            DrawerAction(
                                stringResource(R.string.details_clear_progress),
                                Icons.Default.Restore,
                                onClick = { libraryViewModel.clearEpisodeProgress(meta?.id, videoId, videos) },
                            ),
                        )
                    } else if (!hasStreamAddon && isCurrent && videoId != null) {
                        add(
                            DrawerAction(
                                stringResource(R.string.details_clear_progress),
                                Icons.Default.Restore,
                                onClick = { libraryViewModel.clearEpisodeProgress(meta?.id, videoId, videos) },
                            ),
                        )
                    }
                    // Plays the episode through onPlayStream like an episode click. It is listed
                    // only when autoplayFirstStream is on.
                    if (hasStreamAddon && profile.settings.autoplayFirstStream) {
                        add(
                            DrawerAction(
                                stringResource(R.string.details_select_stream),
                                Icons.Default.PlaylistPlay,
                                onClick = { onPlayStream(meta?.id ?: id, menuEpisode.id) },
                            ),
                        )
                    }
                }
            } else {
                null
            }
            // The title uses the formatted episode subtitle, or null when that is blank.
            ContextMenu(
                visible = episodeMenu != null,
                actions = episodeActions ?: emptyList(),
                onDismiss = { episodeMenu = null },
                title = episodeMenu?.let { video -> formatEpisodeSubtitle(video).takeIf { !it.isBlank() } },
                subtitle = uiState.meta?.name,
            )
        }

        // Switching closes the drawer before calling onSwitchLayout. Dismissing returns focus to
        // the settings button.
        if (settingsDrawerOpen) {
            DetailsLayoutDrawer(
                stringResource(R.string.details_settings_switch_to_v2),
                onSwitch = {
                    settingsDrawerOpen = false
                    onSwitchLayout()
                },
                onDismiss = {
                    settingsDrawerOpen = false
                    settingsRequester.requestFocus()
                },
            )
        }

        // Composed only once the meta is loaded, so an add request made earlier shows once the
        // meta arrives. The list item falls back to the route id and type and an empty name.
        uiState.meta?.let { meta ->
            ItemContextDrawer(
                visible = itemDrawerOpen,
                onDismiss = {
                    itemDrawerOpen = false
                    watchlistRequester.requestFocus()
                },
                actions = emptyList(),
                listItem = ListPickerItem(meta.id ?: id, meta.type ?: type, meta.name ?: "", meta.poster, meta.derivedAge),
                providerSyncSettings = getProviderSyncSettings(profile),
                isSingleList = true,
            )
        }

        // The countdown box sits at the top end while seconds remain, showing the current value.
        trailerCountdown?.let { seconds ->
            Box(
                Modifier.align(Alignment.TopEnd)
                    .padding(48.dp)
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 20.dp, vertical = 12.dp),
            ) {
                // The countdown string receives the remaining seconds as its argument.
                Text(
                    stringResource(R.string.details_trailer_countdown, seconds),
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
    }
}

/** The details view model's error, retried or dismissed; a failed load has only its text (loadError), the generic title stands for it. */
@Composable
internal fun DetailsErrorDialog(uiState: DetailsUiState, model: DetailsViewModel) {
    // A typed error supplies the localized message. When only loadError is set, it fills the
    // detail and the message is null.
    val error = uiState.error
    // The dialog shows when either kind of error is present. Retry and dismiss go straight to the
    // view model.
    if (error != null || uiState.loadError != null) {
        ErrorDialog(
            message = error?.localizedMessage(),
            detail = error?.technicalDetails ?: uiState.loadError,
            onPrimaryAction = { model.retry() },
            onSecondaryAction = { model.dismissError() },
        )
    }
}
