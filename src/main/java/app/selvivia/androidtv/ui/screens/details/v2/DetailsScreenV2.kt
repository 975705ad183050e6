/*
 * Renders the immersive details page and wires it to DetailsViewModel, the library and watchlist
 * locals, and DetailsExploreHost. A LaunchedEffect keyed on the enabled add-ons, type, id and
 * current season drives loading. Once meta first arrives, focus goes once to Play or to the
 * watchlist button. The page picks the episode to play and builds the action stack and the explore
 * row around it. It keeps exploreMode in saveable state, loads a mode's data before opening it,
 * calls releaseExplore on close, and a frame-delayed effect moves focus into the takeover or back
 * to the explore row.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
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
import app.selvivia.androidtv.domain.model.enabledAddons
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.domain.model.hasStreamAddon
import app.selvivia.androidtv.domain.model.isReadOnly
import app.selvivia.androidtv.domain.model.isUserLibraryItem
import app.selvivia.androidtv.domain.model.seriesPlaybackState
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.domain.stremio.isKnownTitle
import app.selvivia.androidtv.domain.stremio.isSeriesShaped
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.ui.LocalLibraryActions
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.buildAutoplayLaunchState
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.LocalWatchlists
import app.selvivia.androidtv.ui.components.ActionButton
import app.selvivia.androidtv.ui.components.ActionIconButton
import app.selvivia.androidtv.ui.components.DetailHeroBackground
import app.selvivia.androidtv.ui.components.DetailHeroLogo
import app.selvivia.androidtv.ui.components.ItemContextDrawer
import app.selvivia.androidtv.ui.components.ListPickerItem
import app.selvivia.androidtv.ui.focus.initialFocus
import app.selvivia.androidtv.ui.focus.rememberInitialFocus
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.screens.details.DetailsErrorDialog
import app.selvivia.androidtv.ui.screens.details.DetailsLayoutDrawer
import app.selvivia.androidtv.ui.screens.details.DetailsLibraryViewModel
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.DetailsViewModelFactory
import app.selvivia.androidtv.ui.screens.details.StreamsTarget
import app.selvivia.androidtv.ui.screens.details.firstPlayableEpisode
import app.selvivia.androidtv.ui.screens.details.getCurrentSeason
import app.selvivia.androidtv.ui.screens.details.orderedEpisodes
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.utils.formatEpisodeCode

// Sizes of the action stack (the icon row over the play row).
val STACK_WIDTH = 460.dp
/**
 * Gaps are in dp, while button widths are plain floats handed to the buttons as width arguments.
 */
val ICON_ROW_GAP = 8.dp
const val ICON_BUTTON_WIDTH = 40f
val ICONS_TO_PLAY_GAP = 14.dp
val PLAY_PAIR_GAP = 8.dp
const val PLAY_BUTTON_WIDTH = 220f
/**
 * 48 less than PLAY_BUTTON_WIDTH, which equals one 40 wide icon button plus one 8 gap.
 */
const val PLAY_BUTTON_WIDTH_WITH_CLEAR = 172f
val PLAY_TO_STATUS_GAP = 8.dp

/** A fact's small dimmed label, above its value. */
@Composable
internal fun FactLabel(text: String) {
    // Sixty percent white sets the label apart from its value, which DetailsFacts draws in full
    // white.
    Text(text, style = MaterialTheme.typography.labelSmall, color = Color.White.copy(alpha = 0.6f))
}

/** Year · genres · runtime · rating of a title, as one line; nothing when no part is known. */
@Composable
internal fun PaneMetaLine(meta: Meta?) {
    // Blank parts are dropped and genres are cut to the first three. For example, release "2019",
    // genres Drama, Crime, Thriller, Mystery, a blank runtime and rating "7.9" give "2019 · Drama,
    // Crime, Thriller · ★ 7.9".
    val parts = listOfNotNull(
        meta?.releaseInfo?.takeIf { it.isNotBlank() },
        meta?.genres?.take(3)?.joinToString(", ")?.takeIf { it.isNotBlank() },
        meta?.runtime?.takeIf { it.isNotBlank() },
        meta?.imdbRating?.takeIf { it.isNotBlank() }?.let { "★ $it" },
    )
    // With no known part, nothing is composed, so the column does not keep an empty line.
    if (parts.isEmpty()) return
    Text(
        parts.joinToString(" · "),
        style = MaterialTheme.typography.bodyMedium,
        color = Color.White.copy(alpha = 0.85f),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * The immersive details page, the default details layout: the title's art and logo, its meta line,
 * overview and facts, the action stack (reactions, watchlist, watched; streams and play or resume)
 * and the explore buttons, each opening its takeover (episodes, cast and crew, similar titles,
 * reviews) through [DetailsExploreHost]. Settings switches to the classic page.
 */
@Composable
fun DetailsScreenV2(
    profile: Profile,
    type: String,
    id: String,
    addonRepository: AddonRepository,
    metaRepository: MetaRepository,
    onPlayStream: (metaId: String, videoId: String?) -> Unit,
    onPlayUrl: (url: String, title: String?) -> Unit,
    onOpenTrailer: () -> Unit,
    onOpenPerson: (personId: Int) -> Unit,
    onOpenDetails: (type: String, id: String, preview: MetaPreview?) -> Unit,
    onSwitchLayout: () -> Unit,
    modifier: Modifier = Modifier,
    libraryViewModel: DetailsLibraryViewModel = viewModel(factory = rememberSelviViaContainerViewModelFactory()),
) {
    val context = LocalContext.current
    val application = context.applicationContext as SelviViaApplication
    // Built through the factory inside the viewModel initializer, so it is created once for the
    // owner and reused across recompositions.
    val model: DetailsViewModel = viewModel {
        DetailsViewModelFactory(metaRepository, application, addonRepository, 0).invoke(this)
    }
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val contentFocusRequester = LocalContentFocusRequester.current
    val initialFocusState = rememberInitialFocus()
    val navRailPadding = LocalNavRailPadding.current
    val scope = rememberCoroutineScope()

    val libraryItems = LocalLibraryItems.current
    val libraryActions = LocalLibraryActions.current
    val watchlistActions = LocalWatchlistActions.current
    // Looked up by the route id, not by the loaded meta id.
    val libraryItem = libraryItems[id]
    val currentSeason = libraryItem?.let { getCurrentSeason(it) }
    val inWatchlist = libraryItem != null && isUserLibraryItem(libraryItem)
    val watchlist = LocalWatchlists.current.firstOrNull { it.id == libraryItem?.watchlistId }
    // A title in a read-only watchlist counts as not listed, so its button offers adding it.
    val readOnlyWatchlist = watchlist != null && isReadOnly(watchlist)
    val seriesState = libraryItem?.let { seriesPlaybackState(it) }
    val enabledAddons = profile.enabledAddons
    val hasStreamAddon = profile.hasStreamAddon

    // Reloads whenever the profile's enabled add-ons, the title or the library's current season
    // change. The current season comes from the library item, so loading can start at that season.
    LaunchedEffect(enabledAddons, type, id, currentSeason) {
        model.load(enabledAddons, type, id, currentSeason)
    }

    val meta = uiState.meta
    val metaId = meta?.id ?: id
    val videos = meta?.videos ?: emptyList()
    val resolvedType = meta?.type ?: type
    // Once meta is loaded, its shape decides whether the title is a series. Before that, only the
    // type string "series" counts.
    val isSeries = meta?.isSeriesShaped() ?: (resolvedType == "series")
    val knownTitle = isKnownTitle(resolvedType, metaId)
    val preview = meta?.toPreview()
    // Remembered and recomputed only when the library item or the video list changes.
    val currentVideo = remember(libraryItem, videos) { libraryItem?.resolveCurrentVideo(videos) }
    val defaultEpisode = remember(videos, isSeries) {
        // For a series, the first playable episode, else the first in episode order. Always null
        // for a movie.
        if (isSeries) firstPlayableEpisode(videos) ?: orderedEpisodes(videos).firstOrNull() else null
    }
    // The episode that play starts: the one in progress or next up, else the first playable one.
    val playEpisode = currentVideo ?: seriesState?.episodeId?.let { episodeId -> videos.firstOrNull { it.id == episodeId } }
        ?: defaultEpisode

    // Saved with the back stack entry, so coming back from a person, a title or the player reopens the takeover.
    var exploreMode by rememberSaveable(type, id) { mutableStateOf(DetailsExploreMode.NONE) }
    // Shared with the host. The open takeover's request lambda is invoked to move focus into it.
    val entryFocus = remember { TakeoverEntryFocus() }
    var settingsOpen by remember { mutableStateOf(false) }
    var itemDrawerOpen by remember { mutableStateOf(false) }
    // Seeded from the profile. Drawer changes update only this state.
    var reviewSortOrder by remember { mutableStateOf(profile.settings.reviewSortOrder) }
    var hideReviewSpoilers by remember { mutableStateOf(profile.settings.hideReviewSpoilers) }
    val playRequester = remember { FocusRequester() }
    val watchlistRequester = remember { FocusRequester() }
    val exploreRequester = remember { FocusRequester() }
    // Reset when the title changes, so each title gets its first focus once.
    var initialFocusHandled by remember(type, id) { mutableStateOf(false) }

    // Play is the target only when it is shown. Play is shown when a stream add-on exists and, for
    // a series, an episode to play was found, matching the play row's condition. Otherwise the
    // watchlist button is the target.
    val primaryTarget: () -> FocusRequester = {
        if (hasStreamAddon && (!isSeries || playEpisode != null)) playRequester else watchlistRequester
    }
    // Runs when loading ends or meta appears. The first time both hold, focus goes to the primary
    // target and the flag is set, so later reloads do not move focus again. runCatching absorbs
    // the failure Compose raises when a requester is not attached.
    LaunchedEffect(uiState.isLoading, meta != null) {
        if (initialFocusHandled || uiState.isLoading || meta == null) return@LaunchedEffect
        runCatching { primaryTarget().requestFocus() }
        initialFocusHandled = true
    }

    // Similar titles load only when none are held yet. Reviews reload on every open with the
    // current sort order. The mode is switched after the load has started.
    fun openExplore(mode: DetailsExploreMode) {
        when (mode) {
            DetailsExploreMode.SIMILAR -> if (uiState.similarTitles.isEmpty()) model.loadSimilarTitles(resolvedType, metaId)
            DetailsExploreMode.REVIEWS -> model.openReviews(resolvedType, metaId, reviewSortOrder)
            else -> Unit
        }
        exploreMode = mode
    }
    // releaseExplore runs before the mode is reset, because it needs the mode that is closing.
    val closeExplore: () -> Unit = {
        releaseExplore(exploreMode, model)
        exploreMode = DetailsExploreMode.NONE
    }
    // Focus follows the takeover: into it (its entry focus) once it is composed, back to the explore row once it closes.
    // (A page that opens has not placed its first focus when it composes: that goes to Play, not to the explore row.)
    val closed = initialFocusHandled
    // withFrameNanos waits one frame, so the takeover's entry focus or the explore row exists
    // before focus is requested. On first composition the mode is NONE and closed is false, so the
    // focus effect above is left alone.
    LaunchedEffect(exploreMode) {
        withFrameNanos { }
        if (exploreMode != DetailsExploreMode.NONE) entryFocus.request?.invoke()
        else if (closed) runCatching { exploreRequester.requestFocus() }
    }
    // A series targets the play episode's id, falling back to the meta id when there is no episode
    // or no id. A movie targets the meta id.
    val openStreams: () -> Unit = {
        val video = if (isSeries) playEpisode else null
        model.openStreams(StreamsTarget(resolvedType, video?.id ?: metaId, null, video, false))
        exploreMode = DetailsExploreMode.STREAMS
    }

    Box(modifier.fillMaxSize()) {
        // Invisible focus anchor that hands focus on to the primary action.
        Box(
            Modifier.size(1.dp).alpha(0f)
                .initialFocus(initialFocusState)
                .focusRequester(contentFocusRequester)
                // initialFocus's focusable (which a Left from the leftmost button reaches) passes focus on to this requester.
                .focusRequester(initialFocusState.focusRequester)
                .onFocusChanged { if (it.isFocused) runCatching { primaryTarget().requestFocus() } }
                .focusable(),
        )
        DetailHeroBackground(preview, Modifier.fillMaxSize())
        // Darkens the left side, under the text column, and fades to transparent on the right.
        Box(
            Modifier.fillMaxSize()
                .background(Brush.horizontalGradient(listOf(Color.Black.copy(alpha = 0.85f), Color.Transparent))),
        )

        // The page body is composed only while no takeover is open. The host below is composed in
        // every mode.
        if (exploreMode == DetailsExploreMode.NONE) {
            Column(
                Modifier.align(Alignment.TopStart).padding(start = navRailPadding + 48.dp, top = 48.dp, end = 48.dp)
                    .width(STACK_WIDTH),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // No logo while loading.
                DetailHeroLogo(if (!uiState.isLoading) preview else null, Modifier, 260.dp, 120.dp)
                PaneMetaLine(meta)
                meta?.description?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.8f), maxLines = 3,
                        overflow = TextOverflow.Ellipsis)
                }
                // Season 0 is left out of the count.
                DetailsFacts(meta, uiState.seasons.count { it != 0 })

                // The action stack: reactions, watchlist and watched over streams and play.
                Row(horizontalArrangement = Arrangement.spacedBy(ICON_ROW_GAP)) {
                    // Reaction kinds 0, 1 and 2. Each button shows its filled icon when its kind
                    // equals the current reaction.
                    if (knownTitle) {
                        val reaction = uiState.reaction
                        ReactionButton(model, reaction, 0, R.string.details_rate_not_for_me,
                            if (reaction == 0) R.drawable.ic_thumbs_down_filled else R.drawable.ic_thumbs_down)
                        ReactionButton(model, reaction, 1, R.string.details_rate_like,
                            if (reaction == 1) R.drawable.ic_thumbs_up_filled else R.drawable.ic_thumbs_up)
                        ReactionButton(model, reaction, 2, R.string.details_rate_love,
                            if (reaction == 2) R.drawable.ic_thumbs_up_double_filled else R.drawable.ic_thumbs_up_double)
                    }
                    val listed = inWatchlist && !readOnlyWatchlist
                    ActionIconButton(
                        if (listed) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                        when {
                            // Names the list when it has a name. Otherwise a generic "in
                            // watchlist" label is used.
                            listed && watchlist?.name != null -> stringResource(R.string.details_remove_from_watchlist, watchlist.name)
                            listed -> stringResource(R.string.details_in_watchlist)
                            else -> stringResource(R.string.details_add_to_watchlist)
                        },
                        { if (listed) watchlistActions.removeFromWatchlist(id) else itemDrawerOpen = true },
                        focusRequester = watchlistRequester, width = ICON_BUTTON_WIDTH,
                    )
                    // A series counts as watched once it has progress or any watched episode.
                    val watched = if (resolvedType == "movie") {
                        libraryItem?.watched == true
                    } else {
                        // Movies use only the watched flag. For example, a series with timeOffset
                        // 1200 and no watched ids counts as watched, so it offers "mark series
                        // unwatched". Types other than movie and series follow the series rule but
                        // take the plain labels.
                        libraryItem?.watched == true || (libraryItem?.timeOffset ?: 0L) > 0L || libraryItem?.watchedIds?.isNotEmpty() == true
                    }
                    val watchedLabel = when {
                        resolvedType == "series" && watched -> R.string.details_mark_series_unwatched
                        resolvedType == "series" -> R.string.details_mark_series_watched
                        watched -> R.string.details_mark_unwatched
                        else -> R.string.details_mark_watched
                    }
                    ActionIconButton(
                        if (watched) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                        stringResource(watchedLabel),
                        WatchedToggle(watched, libraryActions, id, meta, type),
                        width = ICON_BUTTON_WIDTH,
                    )
                    if (knownTitle) {
                        ActionIconButton(Icons.Filled.Movie, stringResource(R.string.details_trailer), onOpenTrailer, width = ICON_BUTTON_WIDTH)
                    }
                    ActionIconButton(Icons.Filled.Settings, stringResource(R.string.details_settings_button), { settingsOpen = true },
                        width = ICON_BUTTON_WIDTH)
                }
                Spacer(Modifier.height(ICONS_TO_PLAY_GAP))
                // The play row needs a stream add-on, loaded meta and, for a series, an episode to
                // play.
                if (hasStreamAddon && meta != null && (!isSeries || playEpisode != null)) {
                    // A series resumes when its playback state is IN_PROGRESS. A movie resumes
                    // when it has a stored offset above zero.
                    val resume = if (isSeries) seriesState?.state == SeriesState.IN_PROGRESS else (libraryItem?.timeOffset ?: 0L) > 0L
                    val code = playEpisode?.takeIf { isSeries }?.let { formatEpisodeCode(it.season, it.episode, it.seasonRelativeEpisode) }
                    // A resumed movie of known duration shows the time left, as the classic page does.
                    val minutesLeft = libraryItem?.takeIf { resume && !isSeries && it.duration > 0L }
                        ?.let { maxOf(it.duration - it.timeOffset, 0L) / 60 } ?: 0L
                    val timeLeft = when {
                        minutesLeft >= 60L -> stringResource(R.string.continue_watching_hours_minutes_left, (minutesLeft / 60).toInt(), (minutesLeft % 60).toInt())
                        minutesLeft > 0L -> stringResource(R.string.continue_watching_minutes_left, minutesLeft.toInt())
                        else -> null
                    }
                    // The label is play or resume, then the episode code for a series, then the
                    // time left for a resumed movie.
                    val playLabel = stringResource(if (resume) R.string.details_resume else R.string.details_play) +
                        (code?.let { " $it" } ?: "") + (timeLeft?.let { " · $it" } ?: "")
                    // Built only while resuming. A series clears its play episode's progress
                    // through the library view model. A movie goes through markAsUnwatched.
                    val clearProgress: (() -> Unit)? = if (resume) {
                        {
                            if (isSeries) {
                                libraryViewModel.clearEpisodeProgress(metaId, playEpisode?.id, videos)
                            } else {
                                libraryActions.markAsUnwatched(id, true)
                            }
                        }
                    } else {
                        null
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(PLAY_PAIR_GAP), verticalAlignment = Alignment.CenterVertically) {
                        if (clearProgress != null) {
                            ActionIconButton(
                                Icons.Filled.Replay,
                                stringResource(if (isSeries) R.string.details_clear_ep_progress else R.string.details_clear_progress),
                                {
                                    clearProgress()
                                    // The button goes once resume turns false, so focus is put on
                                    // Play rather than left on a vanished node.
                                    runCatching { playRequester.requestFocus() }
                                },
                            )
                        }
                        ActionIconButton(Icons.Filled.PlaylistPlay, stringResource(R.string.details_streams), openStreams)
                        // A series plays the play episode's id. A movie passes its meta id as the
                        // video id too. A long press opens streams instead.
                        ActionButton(
                            playLabel, Icons.Filled.PlayArrow,
                            { onPlayStream(metaId, if (isSeries) playEpisode?.id else metaId) },
                            focusRequester = playRequester,
                            width = if (clearProgress != null) PLAY_BUTTON_WIDTH_WITH_CLEAR else PLAY_BUTTON_WIDTH,
                            onLongClick = openStreams,
                        )
                    }
                    // For a series, the play episode's title sits under the row, when it has one.
                    playEpisode?.takeIf { isSeries }?.title?.let {
                        Spacer(Modifier.height(PLAY_TO_STATUS_GAP))
                        Text(it, style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.7f), maxLines = 2,
                            modifier = Modifier.width(STACK_WIDTH))
                    }
                }

                // The explore row: each button opens its takeover.
                Row(horizontalArrangement = Arrangement.spacedBy(PLAY_PAIR_GAP)) {
                    // The explore requester goes to the first mode, so closing a takeover returns
                    // focus to the row's leftmost button.
                    val firstMode = if (isSeries && uiState.seasons.isNotEmpty()) DetailsExploreMode.EPISODES else DetailsExploreMode.CAST
                    val modes = listOfNotNull(
                        DetailsExploreMode.EPISODES.takeIf { isSeries && uiState.seasons.isNotEmpty() },
                        DetailsExploreMode.CAST.takeIf { knownTitle },
                        DetailsExploreMode.SIMILAR.takeIf { knownTitle },
                        DetailsExploreMode.REVIEWS.takeIf { knownTitle },
                    )
                    modes.forEach { mode ->
                        val label = when (mode) {
                            DetailsExploreMode.EPISODES -> R.string.details_episodes
                            DetailsExploreMode.CAST -> R.string.details_cast_crew
                            DetailsExploreMode.SIMILAR -> R.string.details_similar_titles
                            else -> R.string.details_reviews
                        }
                        ActionButton(
                            stringResource(label), null, { openExplore(mode) },
                            focusRequester = if (mode == firstMode) exploreRequester else null,
                            // The row shares the stack's width.
                            width = (STACK_WIDTH.value - PLAY_PAIR_GAP.value * (modes.size - 1)) / modes.size,
                        )
                    }
                }
                DetailsErrorDialog(uiState, model)
            }
        }

        // Always composed. The host's scaffold decides visibility from exploreMode, and the host
        // keeps showing the last mode while it closes.
        DetailsExploreHost(
            exploreMode = exploreMode,
            onClose = closeExplore,
            uiState = uiState,
            type = resolvedType,
            displayMeta = preview,
            libraryItem = libraryItem,
            nextEpisode = playEpisode,
            episodeToSync = uiState.selectedEpisode,
            focusedEpisode = currentVideo,
            selectedSeason = uiState.selectedSeason,
            sourceUrl = null,
            autoPlay = profile.settings.autoplayFirstStream,
            reviewSortOrder = reviewSortOrder,
            hideReviewSpoilers = hideReviewSpoilers,
            onReviewSortOrderChange = { reviewSortOrder = it },
            onHideReviewSpoilersChange = { hideReviewSpoilers = it },
            streamsEnabled = hasStreamAddon,
            providerSettings = getProviderSyncSettings(profile),
            entryFocus = entryFocus,
            onRefocusContent = { entryFocus.request?.invoke() },
            viewModel = model,
            libraryViewModel = libraryViewModel,
            onPlayEpisode = { onPlayStream(metaId, it.id) },
            onStartOverEpisode = { onPlayStream(metaId, it.id) },
            onOpenEpisodeStreams = { video ->
                model.openStreams(StreamsTarget(resolvedType, video.id ?: metaId, null, video, true))
                exploreMode = DetailsExploreMode.STREAMS
            },
            // As the app's stream pick does, the player is left its launch state (this title, the picked
            // stream and its add-on) and opened to autoplay it.
            onPlayChosenStream = { target, stream, addonUrl ->
                val streams = uiState.streams
                val names = streams?.addonNameByUrl ?: enabledAddons.associate { it.url to addonRepository.displayName(it) }
                _state = buildAutoplayLaunchState(meta, target.contentType, target.contentId, enabledAddons, names, target.subtitle).copy(
                    url = stream.url.orEmpty(), addonUrl = addonUrl, currentStream = stream,
                    addonUrls = streams?.addonUrls ?: enabledAddons.map { it.url },
                    preferredAutoplayAddonUrl = streams?.preferredAutoplayAddonUrl, streamGroups = streams?.groups ?: emptyList(),
                )
                onPlayUrl("_autoplay_", meta?.name)
            },
            onPersonClick = { personId ->
                model.castReturnPersonId = personId
                onOpenPerson(personId)
            },
            onOpenDetails = onOpenDetails,
        )

        // Switching layout closes the drawer first, then hands over to onSwitchLayout.
        if (settingsOpen) {
            DetailsLayoutDrawer(
                stringResource(R.string.details_settings_switch_to_classic),
                onSwitch = {
                    settingsOpen = false
                    onSwitchLayout()
                },
                onDismiss = { settingsOpen = false },
            )
        }
        // The item drawer exists only once meta is loaded. Its list item falls back to the route
        // id and type and an empty name. Dismissing returns focus to the watchlist button that
        // opened it.
        meta?.let {
            ItemContextDrawer(
                visible = itemDrawerOpen,
                onDismiss = {
                    itemDrawerOpen = false
                    runCatching { watchlistRequester.requestFocus() }
                },
                actions = emptyList(),
                listItem = ListPickerItem(it.id ?: id, it.type ?: type, it.name ?: "", it.poster, it.derivedAge),
                providerSyncSettings = getProviderSyncSettings(profile),
                isSingleList = true,
            )
        }
    }
}

/** The title's facts: director or networks, the first billed cast, and a series' season count. */
@Composable
private fun DetailsFacts(meta: Meta?, seasonCount: Int) {
    // Nothing is drawn without meta.
    meta ?: return
    val context = LocalContext.current
    // Directors are crew whose job is exactly "Director", deduplicated by name. Starring is the
    // first three cast names in billing order.
    val directors = meta.creditsCrew.orEmpty().filter { it.job == "Director" }.mapNotNull { it.name }.distinct()
    val starring = meta.creditsCast.orEmpty().mapNotNull { it.name }.take(3)
    val facts = listOfNotNull(
        directors.takeIf { it.isNotEmpty() }?.let { stringResource(R.string.details_pane_director) to it.joinToString(", ") },
        starring.takeIf { it.isNotEmpty() }?.let { stringResource(R.string.details_pane_starring) to it.joinToString(", ") },
        meta.status?.takeIf { it.isNotBlank() }?.let { stringResource(R.string.details_pane_status) to it },
        seasonCount.takeIf { it > 0 }?.let {
            // The count is passed twice: once to choose the plural form and once as the format
            // argument, so 3 picks the plural form and prints 3.
            stringResource(R.string.details_pane_seasons) to context.resources.getQuantityString(R.plurals.details_season_count, it, it)
        },
    )
    // Facts appear in the order director, starring, status, seasons. Unknown ones are skipped, so
    // the row can be empty.
    Row(horizontalArrangement = Arrangement.spacedBy(24.dp), modifier = Modifier.fillMaxWidth()) {
        facts.forEach { (label, value) ->
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                FactLabel(label)
                Text(value, style = MaterialTheme.typography.bodySmall, color = Color.White, maxLines = 2,
                    overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** One reaction button; the filled icon shows while [kind] is the title's reaction. */
@Composable
private fun ReactionButton(model: DetailsViewModel, reaction: Int?, kind: Int, labelRes: Int, iconRes: Int) {
    val icon: ImageVector = ImageVector.vectorResource(iconRes)
    // The click handler comes from ReactionToggle, given the current reaction and this button's
    // kind.
    ActionIconButton(icon, stringResource(labelRes), ReactionToggle(model, reaction, kind), width = ICON_BUTTON_WIDTH)
}
