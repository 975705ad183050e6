package app.selvivia.androidtv.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.StatusLinePosition
import app.selvivia.androidtv.playback.PlaybackUiState
import app.selvivia.androidtv.playback.trickplay.TrickplayLoader
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.player.AudioSettingsCallbacks
import app.selvivia.androidtv.ui.player.PlayerSettingsCallbacks
import app.selvivia.androidtv.ui.player.SubtitlePlaybackState
import app.selvivia.androidtv.ui.player.SubtitleSettingsCallbacks
import app.selvivia.androidtv.ui.player.SubtitleStyleCallbacks
import app.selvivia.androidtv.ui.player.audioTrackInfos
import app.selvivia.androidtv.ui.takeover.AudioTakeoverContent
import app.selvivia.androidtv.ui.takeover.CastTakeoverContent
import app.selvivia.androidtv.ui.takeover.PLAYER_TAKEOVER_SCRIM
import app.selvivia.androidtv.ui.takeover.PlayerSettingsTakeoverContent
import app.selvivia.androidtv.ui.takeover.ScrimRowFills
import app.selvivia.androidtv.ui.takeover.StreamsTakeoverContent
import app.selvivia.androidtv.ui.takeover.SubtitleTakeoverContent
import app.selvivia.androidtv.ui.takeover.TakeoverColors
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.ui.takeover.TakeoverScaffold

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import java.util.Date
import kotlinx.coroutines.withTimeoutOrNull

/** The "D-pad down goes to" landing that is the progress line rather than a button. */
private const val SCRUB_BAR = "scrub_bar"
private val SCRUB_KEYS = setOf(Key.DirectionLeft, Key.DirectionRight, Key.DirectionCenter, Key.Enter)

/** How long the controls stay up without input while playing. */
private const val CONTROLS_HIDE_DELAY_MS = 5_000L

/** The menus the control bar opens over the video. */
private enum class PlayerMenu { STREAMS, AUDIO, SUBTITLES, SETTINGS, EPISODES, INFO }

/**
 * The player's on-screen controls: title, progress and the control buttons of the profile's
 * `playerControls` (in their order), plus the streams, audio, subtitle and player-settings menus
 * those buttons open. Hidden, the screen takes the keys itself: left/right seek by
 * [seekStepSeconds] (when [canSeek]; with Confirm seeking on they move a pending target that centre
 * jumps to), centre resumes or (when [canPause]) pauses and any other key shows the controls, Down on the
 * profile's D-pad down landing. Back hides them before it reaches the screen.
 */
@Composable
internal fun PlayerControls(
    player: ExoPlayer,
    suggestedTitle: String?,
    modifier: Modifier,
    uiState: PlaybackUiState,
    playbackActions: PlayerControlsActions,
    canSeek: Boolean,
    subtitleSyncState: SubtitlePlaybackState,
    canPause: Boolean,
    showControlsInitially: Boolean,
    secondaryText: String?,
    subtitleStyleCallbacks: SubtitleStyleCallbacks,
    audioSettingsCallbacks: AudioSettingsCallbacks?,
    subtitleSettingsCallbacks: SubtitleSettingsCallbacks?,
    playerSettings: PlayerSettingsCallbacks?,
    canAdvanceEpisodes: Boolean,
    isLive: Boolean,
    seekStepSeconds: Int,
    showInitialStreamPicker: Boolean = false,
    trickplayLoader: TrickplayLoader? = null,
    promptShown: Boolean = false,
) {
    val settings = LocalProfileSettings.current as ProfileSettings
    val actions by rememberUpdatedState(playbackActions)
    val controlsVisible = remember { mutableStateOf(showControlsInitially) }
    var visible by controlsVisible
    var menu by remember { mutableStateOf<PlayerMenu?>(null) }
    var lastInteraction by remember { mutableLongStateOf(0L) }
    val playWhenReady = remember(player) { mutableStateOf(player.playWhenReady) }
    val durationState = remember(player) { mutableLongStateOf(player.duration.coerceAtLeast(0L)) }
    var positionMs by remember(player) { mutableLongStateOf(player.currentPosition) }
    var tracks by remember(player) { mutableStateOf(player.currentTracks) }
    val sinkRequester = remember { FocusRequester() }
    val firstButtonRequester = remember { FocusRequester() }
    // Down on hidden controls lands on the profile's "D-pad down goes to" entry; other keys show them on the first.
    var downLanding by remember { mutableStateOf(false) }
    // With Confirm seeking on, Left/Right move this target (the bar shows it) and OK jumps there.
    var pendingSeekMs by remember(player) { mutableStateOf<Long?>(null) }

    DisposableEffect(player) {
        val controlsListener = PlayerControlsListener(playWhenReady, player, durationState)
        val tracksListener = object : Player.Listener {
            override fun onTracksChanged(newTracks: androidx.media3.common.Tracks) { tracks = newTracks }
        }
        player.addListener(controlsListener)
        player.addListener(tracksListener)
        onDispose {
            player.removeListener(controlsListener)
            player.removeListener(tracksListener)
        }
    }
    // The position is polled, as ExoPlayer reports no progress events.
    LaunchedEffect(player) {
        while (true) {
            positionMs = player.currentPosition
            delay(500)
        }
    }
    LaunchedEffect(visible, lastInteraction, playWhenReady.value, menu) {
        if (visible && playWhenReady.value && menu == null) {
            delay(CONTROLS_HIDE_DELAY_MS)
            visible = false
        }
    }
    LaunchedEffect(visible, menu == null) {
        notifyControlsVisibility(actions.onControlsVisibilityChanged, controlsVisible)
        withFrameNanos { }
        // Shown controls (again as a menu closes) focus their first button, after Down the landing; hidden ones hand
        // focus to the key sink. An open menu keeps its focus.
        if (menu == null) runCatching { (if (visible) firstButtonRequester else sinkRequester).requestFocus() }
        if (!visible) downLanding = false
    }
    // A skip or next-episode prompt that closes hands the focus it held back to the controls, as a closed menu does.
    LaunchedEffect(promptShown) {
        withFrameNanos { }
        if (!promptShown && menu == null) runCatching { (if (visible) firstButtonRequester else sinkRequester).requestFocus() }
    }
    LaunchedEffect(menu) { actions.onModalVisibilityChanged(menu != null) }
    // While seeking, the seek position's preview tile shows (a sheet still on its way shows once held); the sheets are
    // fetched from the playing position once the duration is known.
    var seekPreviewMs by remember { mutableStateOf<Long?>(null) }
    var previewTile by remember { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(trickplayLoader, durationState.longValue > 0L) {
        if (durationState.longValue > 0L) trickplayLoader?.prefetch(player.currentPosition, durationState.longValue)
    }
    LaunchedEffect(seekPreviewMs) {
        val target = seekPreviewMs ?: return@LaunchedEffect run { previewTile = null }
        withTimeoutOrNull(CONTROLS_HIDE_DELAY_MS) {
            while (true) {
                trickplayLoader?.load(target, durationState.longValue)?.let { previewTile = it.asImageBitmap(); awaitCancellation() }
                delay(250)
            }
        }
        seekPreviewMs = null
    }
    // The stream picker the resolver asks for (no autoplay) and a pending episode's (Next episode without autoplay) are
    // offered in the streams menu.
    val pickerRequested = showInitialStreamPicker || uiState.pendingEpisodePickerActive
    LaunchedEffect(pickerRequested) { if (pickerRequested) menu = PlayerMenu.STREAMS }

    // Left/Right seek by the step (with Confirm seeking on they move the pending target); OK jumps to a pending target,
    // else toggles pause and shows the controls. The hidden controls and the focused scrub bar take these keys.
    fun seekKey(key: Key): Boolean {
        if (key == Key.DirectionLeft || key == Key.DirectionRight) {
            if (canSeek) {
                val step = seekStepSeconds * 1_000L
                val delta = if (key == Key.DirectionLeft) -step else step
                val target = ((pendingSeekMs ?: player.currentPosition) + delta).coerceAtLeast(0L)
                if (playerSettings?.seekConfirmEnabled == true) pendingSeekMs = target else player.seekTo(target)
                positionMs = player.currentPosition
                seekPreviewMs = pendingSeekMs ?: positionMs
            }
            return true
        }
        pendingSeekMs?.let { target ->
            player.seekTo(target)
            positionMs = target
            pendingSeekMs = null
            return true
        }
        if (canPause || !player.playWhenReady) player.playWhenReady = !player.playWhenReady
        visible = true
        return true
    }

    BackHandler(enabled = (visible || pendingSeekMs != null) && menu == null) { visible = false; pendingSeekMs = null }

    Box(
        modifier = modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown) lastInteraction = System.nanoTime()
                false
            },
    ) {
        // Key sink while the controls are hidden.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(sinkRequester)
                .focusable()
                .onKeyEvent { event ->
                    if (visible || menu != null || event.type != KeyEventType.KeyDown) return@onKeyEvent false
                    when (event.key) {
                        Key.DirectionLeft, Key.DirectionRight, Key.DirectionCenter, Key.Enter -> seekKey(event.key)
                        Key.Back, Key.Escape -> false
                        // A pending seek takes no other key; Down lands where the profile says.
                        else -> {
                            if (pendingSeekMs == null) { downLanding = event.key == Key.DirectionDown; visible = true }
                            true
                        }
                    }
                },
        )
        if (seekPreviewMs != null && trickplayLoader != null) previewTile?.let {
            Image(bitmap = it, contentDescription = stringResource(R.string.playback_trickplay_title), modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp))
        }
        if ((visible || pendingSeekMs != null) && menu == null) {
            ControlsBar(
                title = suggestedTitle ?: uiState.itemName.orEmpty(),
                secondaryText = secondaryText ?: uiState.subtitle,
                positionMs = pendingSeekMs ?: positionMs,
                durationMs = durationState.longValue,
                isLive = isLive,
                buttons = controlButtons(
                    settings = settings,
                    uiState = uiState,
                    canAdvanceEpisodes = canAdvanceEpisodes,
                    hasSettings = playerSettings != null,
                ).takeIf { visible }.orEmpty(),
                landing = playerSettings?.landing?.takeIf { downLanding },
                scrubBar = playerSettings?.landing == SCRUB_BAR,
                onScrubKey = ::seekKey,
                firstButtonRequester = firstButtonRequester,
                // An addon track's timing can be moved; the file's own tracks follow the video.
                subtitleOffsetMs = subtitleSyncState.offsetMs.takeIf { subtitleSyncState.isExternalTrack() && visible },
                onAdjustSubtitleOffset = { actions.onAdjustSubtitleOffset(it) },
                onResetSubtitleOffset = { actions.onResetSubtitleOffset() },
                onButton = { id ->
                    when (id) {
                        "play_pause" -> if (canPause || !player.playWhenReady) player.playWhenReady = !player.playWhenReady
                        "start_over" -> actions.onStartOver()
                        "next_episode" -> actions.onNextEpisode()
                        "streams" -> menu = PlayerMenu.STREAMS
                        "audio" -> menu = PlayerMenu.AUDIO
                        "subtitles" -> menu = PlayerMenu.SUBTITLES
                        "settings" -> menu = PlayerMenu.SETTINGS
                        "zoom" -> actions.onToggleZoomMode()
                        "episodes" -> menu = PlayerMenu.EPISODES
                        "info" -> menu = PlayerMenu.INFO
                    }
                },
                statusLine = { modifier ->
                    if (playerSettings?.statusLine == StatusLinePosition.BOTTOM_RIGHT) StatusLine(playerSettings, positionMs, durationState.longValue, isLive, modifier)
                },
            )
            if (playerSettings?.statusLine == StatusLinePosition.TOP_RIGHT) {
                StatusLine(playerSettings, positionMs, durationState.longValue, isLive, Modifier.align(Alignment.TopEnd).padding(horizontal = 48.dp, vertical = 32.dp))
            }
        }

        val closeMenu: () -> Unit = { menu = null }
        EpisodesDrawer(
            visible = menu == PlayerMenu.EPISODES,
            uiState = uiState,
            blurUnwatched = settings.blurUnwatchedThumbnails,
            onDismiss = closeMenu,
            onEpisodeSelect = { index ->
                menu = null
                actions.onEpisodeSelect(index)
            },
        )
        TakeoverScaffold(
            visible = menu == PlayerMenu.STREAMS,
            onBack = { menu = null; actions.onStreamsPickerClosed() },
            scrim = PLAYER_TAKEOVER_SCRIM,
        ) {
            StreamsTakeoverContent(
                logoUrl = uiState.logo,
                title = uiState.itemName ?: suggestedTitle,
                subtitle = uiState.streamsContextLine,
                streamGroups = uiState.streamGroups,
                addonUrls = uiState.addonUrls,
                addonNameByUrl = uiState.addonNameByUrl,
                loading = uiState.isLoadingMoreStreams,
                currentStream = uiState.currentStream,
                currentAddonUrl = uiState.currentAddonUrl,
                currentLabel = stringResource(R.string.player_streams_current_playing),
                entryFocus = remember { TakeoverEntryFocus() },
                onStreamSelected = { stream, addonUrl ->
                    menu = null
                    actions.onStreamSelected(stream, addonUrl)
                },
                rowFills = ScrimRowFills,
                preferredAddonUrl = uiState.preferredAutoplayAddonUrl,
                onRefresh = if (uiState.streamsRefreshable) actions.onStreamsRefresh else null,
            )
        }
        TakeoverScaffold(visible = menu == PlayerMenu.AUDIO, onBack = closeMenu, scrim = PLAYER_TAKEOVER_SCRIM) {
            AudioTakeoverContent(
                logo = uiState.logo,
                title = uiState.itemName ?: suggestedTitle.orEmpty(),
                tracks = tracks.audioTrackInfos(),
                onTrackClick = { track ->
                    menu = null
                    actions.onAudioTrackChanged(track)
                },
                callbacks = audioSettingsCallbacks ?: AudioSettingsCallbacks(
                    settings.preferredAudioLanguage, settings.secondaryAudioLanguage, {}, {},
                ),
            )
        }
        TakeoverScaffold(visible = menu == PlayerMenu.SUBTITLES, onBack = closeMenu, scrim = PLAYER_TAKEOVER_SCRIM) {
            // Addon tracks carry a URL; the file's own tracks do not.
            val (external, embedded) = subtitleSyncState.availableTracks.partition { it.url != null }
            SubtitleTakeoverContent(
                logo = uiState.logo,
                title = uiState.itemName ?: suggestedTitle.orEmpty(),
                embedded = embedded,
                external = external,
                selectedTrack = subtitleSyncState.selectedTrack,
                styleCallbacks = subtitleStyleCallbacks,
                settingsCallbacks = subtitleSettingsCallbacks ?: SubtitleSettingsCallbacks(
                    settings.preferredSubtitleLanguage, settings.secondarySubtitleLanguage,
                    settings.cleanSdhSubtitles, false, {}, {}, {}, {},
                ),
                onTrackClick = { actions.onSubtitleTrackSelected(it) },
                onDismiss = closeMenu,
            )
        }
        // The title's cast and crew; a person opens that person's page. Focus enters on a card.
        val infoEntryFocus = remember { TakeoverEntryFocus() }
        LaunchedEffect(menu) {
            if (menu == PlayerMenu.INFO) {
                withFrameNanos { }
                infoEntryFocus.request?.invoke()
            }
        }
        TakeoverScaffold(visible = menu == PlayerMenu.INFO, onBack = closeMenu, scrim = PLAYER_TAKEOVER_SCRIM) {
            CastTakeoverContent(
                title = uiState.itemName ?: suggestedTitle.orEmpty(),
                logoUrl = uiState.logo,
                seasons = emptyList(),
                allEpisodes = emptyList(),
                castMembers = uiState.creditsCast.orEmpty(),
                crewMembers = uiState.creditsCrew.orEmpty(),
                selectedSeason = null,
                episodeId = null,
                hasEpisodes = false,
                entryFocus = infoEntryFocus,
                onSelectScope = { },
                onPersonClick = { id ->
                    menu = null
                    actions.onPersonClick(id.toString())
                },
            )
        }
        if (playerSettings != null) {
            TakeoverScaffold(visible = menu == PlayerMenu.SETTINGS, onBack = closeMenu, scrim = PLAYER_TAKEOVER_SCRIM) {
                PlayerSettingsTakeoverContent(
                    callbacks = playerSettings,
                    colors = TakeoverColors(
                        accent = MaterialTheme.colorScheme.secondary,
                        accentContent = MaterialTheme.colorScheme.onSecondary,
                    ),
                )
            }
        }
    }
}

/**
 * The series' episodes over the video: seasons, then every episode in one rail that opens on the
 * one playing. Picking one hands its index in [PlaybackUiState.episodeVideos] to [onEpisodeSelect].
 */
@Composable
private fun EpisodesDrawer(
    visible: Boolean,
    uiState: PlaybackUiState,
    blurUnwatched: Boolean,
    onDismiss: () -> Unit,
    onEpisodeSelect: (Int) -> Unit,
) {
    val episodes = uiState.episodeVideos
    val currentId = uiState.currentVideoId.orEmpty()
    val seasons = remember(episodes) { episodes.mapNotNull { it.season }.distinct() }
    val seasonStartIndices = remember(episodes) { seasons.associateWith { s -> episodes.indexOfFirst { it.season == s } } }
    val initialIndex = episodes.indexOfFirst { it.id == currentId }.coerceAtLeast(0)
    val focusedEpisode = remember { mutableStateOf<String?>(null) }
    val selectedSeason = remember(currentId) { mutableStateOf(episodes.getOrNull(initialIndex)?.season) }
    val requestedFocusIndex = remember { mutableStateOf<Int?>(null) }
    val listState = rememberLazyListState()
    val fallbackRequester = remember { FocusRequester() }
    val seasonRequester = remember { FocusRequester() }
    val episodeRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    BackHandler(enabled = visible) { onDismiss() }
    LaunchedEffect(visible) {
        withFrameNanos { }
        episodesDrawerScrollEffect(visible, episodes, listState, initialIndex, episodeRequester, fallbackRequester)
    }
    AnimatedVisibility(visible = visible) {
        EpisodesDrawerContent(
            fallbackFocusRequester = fallbackRequester,
            onDismiss = onDismiss,
            allEpisodes = episodes,
            onEpisodeSelect = { video -> onEpisodeSelect(episodes.indexOf(video)) },
            focusedEpisode = focusedEpisode,
            selectedSeason = selectedSeason,
            selectedSeasonFocusRequester = seasonRequester,
            episodeListState = listState,
            seriesImdbId = uiState.episodesLibraryKey.orEmpty(),
            initialItemIndex = initialIndex,
            blurUnwatched = blurUnwatched,
            metaPreview = uiState.infoPreview,
            lastFocusedEpisodeFocusRequester = episodeRequester,
            episodePreview = null,
            seasons = seasons,
            videos = episodes,
            seasonStartIndices = seasonStartIndices,
            chipClickScope = scope,
            requestedEpisodeFocusIndex = requestedFocusIndex,
            currentVideoId = currentId,
        )
    }
}

/**
 * The status line the controls show at the top right, or above their buttons at the bottom right, as [StatusLinePosition]
 * says: the clock (Show current time; the device's 12/24-hour format, moved at each minute) and "Ends at" (Show end
 * time, once the duration is known), or the live label for a live stream.
 */
@Composable
private fun StatusLine(callbacks: PlayerSettingsCallbacks, positionMs: Long, durationMs: Long, isLive: Boolean, modifier: Modifier) {
    val showClock = callbacks.showCurrentTime
    var clockMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(showClock) {
        while (showClock) {
            clockMs = System.currentTimeMillis()
            delay(60_000L - clockMs % 60_000L)
        }
    }
    val timeFormat = android.text.format.DateFormat.getTimeFormat(LocalContext.current)
    // The position can pass the duration (a seek past the end): the end time is never earlier than now.
    val endsAt = when {
        isLive -> stringResource(R.string.player_live)
        callbacks.showEndTime && durationMs != C.TIME_UNSET && durationMs > 0L -> stringResource(
            R.string.player_ends_at,
            timeFormat.format(Date(System.currentTimeMillis() + (durationMs - positionMs).coerceAtLeast(0L))),
        )
        else -> null
    }
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        listOfNotNull(timeFormat.format(Date(clockMs)).takeIf { showClock }, endsAt).forEach {
            Text(text = it, style = MaterialTheme.typography.titleMedium, color = Color.White)
        }
    }
}

/**
 * The buttons to show, in the profile's order: its enabled `playerControls` that apply to this
 * playback, then the settings button.
 */
private fun controlButtons(
    settings: ProfileSettings,
    uiState: PlaybackUiState,
    canAdvanceEpisodes: Boolean,
    hasSettings: Boolean,
): List<String> {
    val shown = settings.playerControls.filter { it.enabled }.map { it.id }.filter { id ->
        when (id) {
            "next_episode" -> canAdvanceEpisodes && uiState.nextEpisodeEnabled
            "streams" -> uiState.streamGroups.isNotEmpty()
            "episodes" -> uiState.showEpisodesButton
            "info" -> !uiState.creditsCast.isNullOrEmpty() || !uiState.creditsCrew.isNullOrEmpty()
            else -> true
        }
    }
    return if (hasSettings) shown + "settings" else shown
}

@Composable
private fun ControlsBar(
    title: String,
    secondaryText: String?,
    positionMs: Long,
    durationMs: Long,
    isLive: Boolean,
    buttons: List<String>,
    landing: String?,
    scrubBar: Boolean,
    onScrubKey: (Key) -> Boolean,
    firstButtonRequester: FocusRequester,
    subtitleOffsetMs: Long?,
    onAdjustSubtitleOffset: (Long) -> Unit,
    onResetSubtitleOffset: () -> Unit,
    onButton: (String) -> Unit,
    statusLine: @Composable (Modifier) -> Unit,
) {
    val rowRequester = remember { FocusRequester() }
    // The release of the key that showed the bar (OK on hidden controls) is no press on the button that took focus.
    Box(modifier = Modifier.fillMaxSize().suppressOpenerKeyUp(), contentAlignment = Alignment.BottomStart) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                .padding(horizontal = 48.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(text = title, style = MaterialTheme.typography.headlineSmall, color = Color.White, maxLines = 1)
            if (!secondaryText.isNullOrBlank()) {
                Text(text = secondaryText, style = MaterialTheme.typography.bodyMedium, color = Color.White.copy(alpha = 0.7f))
            }
            if (isLive) {
                Text(text = stringResource(R.string.player_live), color = Color.Red)
            } else {
                // With the scrub bar landing, the progress line takes focus (Down on hidden controls lands there) and
                // Left/Right/OK there seek as on hidden controls; Down moves on to the row's first button.
                val scrubModifier = when {
                    landing == SCRUB_BAR -> Modifier.focusRequester(firstButtonRequester)
                    scrubBar -> Modifier
                    else -> null
                }?.focusProperties { if (buttons.isNotEmpty()) down = rowRequester }
                ProgressLine(positionMs, durationMs, scrubModifier, onScrubKey)
            }
            statusLine(Modifier.align(Alignment.End))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The landing, or the row's first entry when the landing is not in the row, takes the focus.
                val focusIndex = if (landing == SCRUB_BAR && !isLive) -1 else buttons.indexOf(landing).coerceAtLeast(0)
                buttons.forEachIndexed { index, id ->
                    Button(
                        onClick = { onButton(id) },
                        modifier = Modifier.then(if (index == 0) Modifier.focusRequester(rowRequester) else Modifier)
                            .then(if (index == focusIndex) Modifier.focusRequester(firstButtonRequester) else Modifier),
                    ) {
                        Text(text = stringResource(controlLabelRes(id)))
                    }
                }
            }
            if (subtitleOffsetMs != null) {
                SubtitleOffsetControls(subtitleOffsetMs, onAdjustSubtitleOffset, onResetSubtitleOffset)
            }
        }
    }
}

/** The progress line; given [scrubModifier], a focusable scrub bar (thicker and in the accent colour while focused). */
@Composable
private fun ProgressLine(positionMs: Long, durationMs: Long, scrubModifier: Modifier?, onScrubKey: (Key) -> Boolean) {
    val known = durationMs != C.TIME_UNSET && durationMs > 0L
    val fraction = if (known) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
    var focused by remember { mutableStateOf(false) }
    val modifier = scrubModifier?.onFocusChanged { focused = it.isFocused }?.focusable()?.onKeyEvent { event ->
        event.type == KeyEventType.KeyDown && event.key in SCRUB_KEYS && onScrubKey(event.key)
    } ?: Modifier
    val height = if (focused) 8.dp else 4.dp
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(modifier = Modifier.fillMaxWidth().height(height).background(Color.White.copy(alpha = 0.25f))) {
            Box(modifier = Modifier.fillMaxWidth(fraction).height(height).background(if (focused) MaterialTheme.colorScheme.secondary else Color.White))
        }
        Text(
            text = if (known) "${formatPlayerTime(positionMs)} / ${formatPlayerTime(durationMs)}" else formatPlayerTime(positionMs),
            style = MaterialTheme.typography.bodySmall,
            color = Color.White.copy(alpha = 0.8f),
        )
    }
}

/** h:mm:ss from one hour on, m:ss below it. */
internal fun formatPlayerTime(ms: Long): String {
    val totalSeconds = (ms.coerceAtLeast(0L) / 1000L)
    val h = totalSeconds / 3600
    val m = (totalSeconds % 3600) / 60
    val s = totalSeconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

private fun controlLabelRes(id: String): Int = when (id) {
    "play_pause" -> R.string.player_button_play_pause
    "start_over" -> R.string.player_button_start_over
    "next_episode" -> R.string.player_button_next_episode
    "subtitles" -> R.string.player_button_subtitles
    "audio" -> R.string.player_button_audio
    "streams" -> R.string.player_button_streams
    "settings" -> R.string.player_settings_title
    "zoom" -> R.string.player_zoom_zoom
    "episodes" -> R.string.details_episodes
    else -> R.string.player_button_info
}
