/*
 * Builds the playback screen and the callback bundles its controls need. A single facade, created
 * once per entry into composition, owns the session. The ExoPlayer is rebuilt whenever the
 * facade's player key changes, and every per-player listener, flag and UI state is keyed on that
 * player, so a rebuild starts them afresh and disposes the old ones. Lifecycle events feed the
 * facade's progress tracker, and leaving the screen detaches the facade before the player is
 * released. The helper functions below turn profile settings into menu values whose change
 * callbacks write back through the settings view model.
 */
package app.selvivia.androidtv.ui.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.SurfaceView

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.compose.state.rememberPresentationState

import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.domain.model.AudioOutputMode
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.StatusLinePosition
import app.selvivia.androidtv.domain.model.resolveEffectiveStyle
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.playback.AddonActionCloseMode
import app.selvivia.androidtv.playback.AddonActionState
import app.selvivia.androidtv.playback.EngineConfig
import app.selvivia.androidtv.playback.ExitSavePath
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.playback.PlaybackSession
import app.selvivia.androidtv.playback.launchAddonAction
import app.selvivia.androidtv.playback.trickplay.TrickplayLoader
import app.selvivia.androidtv.ui.components.AddonActionResultDialog
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.components.PlayerControls
import app.selvivia.androidtv.ui.components.PlayerControlsActions
import app.selvivia.androidtv.ui.components.PlayerLoadingOverlay
import app.selvivia.androidtv.ui.components.localizedMessage
import app.selvivia.androidtv.ui.player.AudioSettingsCallbacks
import app.selvivia.androidtv.ui.player.ContentAdvisoryOverlay
import app.selvivia.androidtv.ui.player.NextVideoPopup
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.player.PlayerSettingsCallbacks
import app.selvivia.androidtv.ui.player.normalizeControls
import app.selvivia.androidtv.ui.player.SkipIntroPopup
import app.selvivia.androidtv.ui.player.SubtitleSettingsCallbacks
import app.selvivia.androidtv.ui.player.SubtitleStyleCallbacks
import app.selvivia.androidtv.ui.player.SubtitleViewModel
import app.selvivia.androidtv.ui.player.TvPlaybackPlatform
import app.selvivia.androidtv.ui.player.VideoScaleMode
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.rememberContentAdvisoryVisible
import app.selvivia.androidtv.ui.player.subtitle.SubtitleViewWrapper
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.ui.util.contentAdvisoryLines
import app.selvivia.androidtv.utils.AppLog

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

/**
 * The `player/{url}/{title}` route. Plays the launch state that the caller left in
 * [app.selvivia.androidtv.ui.player._state] (title, addons, streams, episodes), or, without one,
 * [videoUrl] under [initialTitle]. One [PlaybackFacade] owns the session: it resolves the stream
 * across the addons, builds the ExoPlayer, tracks progress, subtitles and the next episode. The
 * screen draws the video, the loading overlay until the first frame, the content advisory and the
 * [PlayerControls] with their menus. Back (with the controls hidden) or the end of playback calls
 * [onBack].
 */
@Composable
fun PlayerScreen(
    videoUrl: String,
    initialTitle: String,
    addonRepository: AddonRepository,
    metaRepository: MetaRepository,
    onBack: () -> Unit,
    onOpenTrailer: (String) -> Unit,
    settingsViewModel: SettingsViewModel,
    playerLibraryViewModel: PlayerLibraryViewModel? = null,
    onOpenPerson: (String) -> Unit = { },
) {
    val context = LocalContext.current
    // A hard cast, so this screen requires the process's Application to be SelviViaApplication and
    // throws otherwise.
    val application = context.applicationContext as SelviViaApplication
    val container = application.container
    val settings = LocalProfileSettings.current as ProfileSettings
    val scope = rememberCoroutineScope()
    // Effects and remembered action bundles below outlive recompositions; reading through this
    // state makes them call the latest onBack instead of the one captured when they were created.
    val currentOnBack by rememberUpdatedState(onBack)

    // The factory runs only when no view model is passed in, and then only once for the current
    // ViewModelStoreOwner.
    val libraryViewModel = playerLibraryViewModel ?: viewModel {
        PlayerLibraryViewModel(application, container.userSettingsRepository, container.libraryRepository, container.syncService)
    }
    val subtitleViewModel: SubtitleViewModel = viewModel()
    // Recomputed only if the context instance changes; the result may be null, and every user of
    // activity below handles that.
    val activity = remember(context) { context.findActivity() }
    // Remembered without keys, so the facade is built once and later changes to videoUrl,
    // initialTitle or the shared launch state do not rebuild it. The launch state is read at that
    // moment; without one, a minimal state holding only the title and URL is built.
    val facade = remember {
        val launchState = _state ?: PlayerLaunchState(title = initialTitle, url = videoUrl)
        PlaybackFacade(
            session = PlaybackSession(launchState, videoUrl),
            preferredAddonUrl = launchState.preferredAutoplayAddonUrl,
            context = context,
            backendClient = container.backendHttpClient,
            diagnosticReporter = container.diagnosticReporter,
            skipIntroRepository = container.skipIntroRepository,
            scopedCreditsRepository = container.scopedCreditsRepository,
            userSettingsRepository = container.userSettingsRepository,
            addonRepository = addonRepository,
            metaRepository = metaRepository,
            settingsViewModel = settingsViewModel,
            libraryViewModel = libraryViewModel,
            subtitleViewModel = subtitleViewModel,
            displayHdrTypes = displayHdrTypes(activity),
            platform = TvPlaybackPlatform(activity),
            scope = scope,
        )
    }
    // Keyed on the facade, so run() starts once and is cancelled when the screen leaves
    // composition.
    LaunchedEffect(facade) { facade.run() }
    // The LAN remote drives and reports this player while it is on screen.
    val remoteServer = container.remoteServer
    DisposableEffect(remoteServer, facade) {
        // Registered on every (re)start of this effect; the remote sees this facade until
        // disposal.
        remoteServer.playback.value = facade
        onDispose {
            // Cleared only if it still holds this facade, so a newer player's registration stays.
            if (remoteServer.playback.value == facade) remoteServer.playback.value = null
        }
    }
    // An addon's external-action stream: its action runs and its result is shown over the player.
    val addonAction = remember { mutableStateOf<Any?>(null) }
    // The addon's display name is looked up in order: the stream group whose addonUrl matches,
    // then the addonNameByUrl map, then the URL itself. For example, a URL found in neither source
    // is shown as the URL.
    val onExternalStream: (Stream, String, AddonActionCloseMode) -> Unit = { stream, addonUrl, closeMode ->
        val launch = facade.session.launchState
        val addonName = launch.streamGroups.firstOrNull { it.addonUrl == addonUrl }?.addonName
            ?: launch.addonNameByUrl?.get(addonUrl)
            ?: addonUrl
        scope.launchAddonAction(stream, addonName, closeMode) { addonAction.value = it }
    }
    // Playback that ends without a next item leaves the player.
    LaunchedEffect(facade) { facade.episodeFlow.exits.collect { currentOnBack() } }

    // The player is rebuilt whenever the session asks for another engine (stream, audio mode).
    val playerKey = facade.playerKey
    // A new key builds a new player; the engine flags are read only at build time, so changing one
    // of these settings during playback takes effect on the next rebuild.
    val player = remember(playerKey) {
        // The stored audio output: Stereo downmixes, Dolby Digital conversion transcodes to AC-3.
        val audioOutputMode = settingsViewModel.audioOutputMode.value
        // The settings are compared with == true, so a null value counts as off. The fourth flag
        // is on either when the session's transcode recovery is active or when the stored mode is
        // DOLBY_DIGITAL_CONVERSION.
        val engineConfig = EngineConfig(
            settingsViewModel.mapDv7ToHevc.value == true,
            settingsViewModel.tunneledPlayback.value == true,
            settingsViewModel.stripHdr10Plus.value == true,
            facade.session.ddTranscodeRecoveryActive || audioOutputMode == AudioOutputMode.DOLBY_DIGITAL_CONVERSION,
            facade.session.pcmOnlyFallbackActive,
            audioOutputMode == AudioOutputMode.STEREO,
        )
        facade.buildPlayer(engineConfig, watchTogether = false) { built ->
            AppLog.w("PlayerScreen", "player built for ${facade.session.autoplayUrl.take(80)}", null)
        }
    }
    // Keyed on the player, so when the key changes the old player's effect disposes and releases
    // it, and leaving the screen releases the current one.
    DisposableEffect(player) { onDispose { player.release() } }
    // The screen keeps the media session while the activity is resumed and saves a title still
    // playing when the activity stops (Background) or the screen leaves (the facade's detach, before
    // the release).
    val lifecycleOwner = activity as? LifecycleOwner ?: LocalLifecycleOwner.current
    // The lifecycle observer below is registered once per owner and facade, so it reads the player
    // through this state to act on the one built most recently.
    val currentPlayer by rememberUpdatedState(player)
    DisposableEffect(lifecycleOwner, facade) {
        val tracker = facade.progressTracker
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // A fresh start clears the marker of a title already saved on the way to the
                // background.
                Lifecycle.Event.ON_START -> tracker.backgroundSavedContentId = null
                Lifecycle.Event.ON_RESUME -> { tracker.foreground = true; tracker.createIfResumed(currentPlayer) }
                Lifecycle.Event.ON_PAUSE -> { tracker.foreground = false; tracker.releaseSession() }
                // Stopping the activity saves progress of the current player as a background exit.
                Lifecycle.Event.ON_STOP -> facade.exitSave(ExitSavePath.Background, currentPlayer)
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // The observer is removed first so no further lifecycle event reaches the tracker once
            // the facade has detached the player.
            facade.detach(currentPlayer)
        }
    }

    // Frame-rate matching (the device's "Match frame rate"): the first rate found for an item, from
    // the tunneled preflight probe, the video format or the frame timestamps, switches the display
    // to a same-resolution mode that suits it.
    val frameRateProbeComplete = remember(player) { AtomicBoolean(false) }
    // Not keyed on the player, so the last matched rate and the pending-switch flag survive player
    // rebuilds.
    val frameMatchResult = remember { mutableStateOf<Any?>(null) }
    val awaitingFrameRateSwitch = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(false) }
    val matchLaunchState = rememberUpdatedState<PlayerLaunchState?>(facade.session.launchState)
    // All listeners share the per-player flag and the timestamp counters created here, and each
    // one is removed on dispose, so a rebuilt player never keeps listeners bound to counters of
    // the old one.
    DisposableEffect(player) {
        val isTrailer = facade.session.launchState.isTrailer
        val noisySuppressUntilMs = facade.progressTracker.noisySuppressUntilMs
        val probeCount = AtomicInteger(0)
        val firstPts = AtomicLong(Long.MIN_VALUE)
        val prevPts = AtomicLong(Long.MIN_VALUE)
        val stateListener = PlayerStateListener(
            frameRateProbeComplete, probeCount, firstPts, prevPts, settingsViewModel, isTrailer,
            awaitingFrameRateSwitch, isBuffering,
        )
        val formatListener = FrameRateFormatListener(
            frameRateProbeComplete, settingsViewModel, isTrailer, activity, matchLaunchState,
            noisySuppressUntilMs, frameMatchResult, awaitingFrameRateSwitch,
        )
        // The frame-timestamp probe needs an activity to switch the display mode, so without one
        // it is not created or attached.
        val frameProbe = activity?.let {
            PlayerScreenLambda13(
                frameRateProbeComplete, settingsViewModel, isTrailer, prevPts, probeCount, firstPts,
                mutableFloatStateOf(0f), it, matchLaunchState, noisySuppressUntilMs, frameMatchResult,
                awaitingFrameRateSwitch,
            )
        }
        player.addListener(stateListener)
        player.addAnalyticsListener(formatListener)
        // A bound method reference; it is called only when frameProbe is non-null.
        frameProbe?.let(player::setVideoFrameMetadataListener)
        onDispose {
            player.removeListener(stateListener)
            player.removeAnalyticsListener(formatListener)
            frameProbe?.let(player::clearVideoFrameMetadataListener)
        }
    }
    // Runs once per player, with the tunneled-playback and match-frame-rate settings read when it
    // starts.
    LaunchedEffect(player) {
        preflightFrameRateMatch(
            settingsViewModel.tunneledPlayback.value == true, settingsViewModel.matchFrameRate.value == true,
            frameRateProbeComplete, matchLaunchState, activity, facade.progressTracker.noisySuppressUntilMs,
            frameMatchResult, awaitingFrameRateSwitch,
        )
    }

    // Starts as null; the advisory overlay and the controls are skipped until the facade emits a
    // state.
    val uiState by facade.uiState.collectAsState(initial = null)
    val subtitleState by subtitleViewModel.state.collectAsState()
    // Keyed on the player, so a rebuild sets this back to false and the loading overlay shows
    // again until the new player renders.
    var firstFrameShown by remember(player) { mutableStateOf(false) }
    // Seeded from the player's current values, since the listener below reports only later
    // changes.
    var isPlaying by remember(player) { mutableStateOf(player.isPlaying) }
    val playWhenReady = remember(player) { mutableStateOf(player.playWhenReady) }
    val playbackState = remember(player) { mutableStateOf(player.playbackState) }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            // Each callback writes Compose state, so the screen recomposes on these player events.
            override fun onRenderedFirstFrame() { firstFrameShown = true }
            override fun onIsPlayingChanged(playing: Boolean) { isPlaying = playing }
            override fun onPlayWhenReadyChanged(ready: Boolean, reason: Int) { playWhenReady.value = ready }
            override fun onPlaybackStateChanged(state: Int) { playbackState.value = state }
        }
        player.addListener(listener)
        onDispose { player.removeListener(listener) }
    }
    // A position that stops moving while playing is logged; the watch restarts with each change.
    val isSeeking = remember { mutableStateOf(false) }
    // The zoom button steps through the scale modes in their declared order.
    val scaleMode = remember { mutableStateOf(VideoScaleMode.FIT) }
    // The zoom mode saved for the title (trailers keep none) comes back when it plays.
    LaunchedEffect(facade.session.launchState.contentId) {
        val launch = facade.session.launchState
        // No content id means nothing to restore; trailers are skipped so they never pick up a
        // saved zoom mode.
        val contentId = launch.contentId ?: return@LaunchedEffect
        if (launch.isTrailer) return@LaunchedEffect
        // A null result keeps the current mode; a missing content type is passed as an empty
        // string, the same value the zoom toggle saves with.
        libraryViewModel.getSavedVideoScaleMode(contentId, launch.contentType ?: "", launch.parentId)?.let { scaleMode.value = it }
    }
    // The controls' bottom chrome (px) that subtitles are kept above.
    val bottomChromeHeight = remember { mutableIntStateOf(0) }
    val presentationState = rememberPresentationState(player)
    val launchStateRef = rememberUpdatedState(facade.session.launchState)
    // Any change of these keys cancels the running watch and starts a new one, so seeking, pausing
    // or a state change restarts the stall check from that point.
    LaunchedEffect(player, playWhenReady.value, playbackState.value, isSeeking.value) {
        monitorPlayerStall(this, player, presentationState, playWhenReady, playbackState, isSeeking, launchStateRef)
    }
    // Shown once playback first runs for this content, and hidden while paused.
    val advisoryVisible = rememberContentAdvisoryVisible(facade.session.launchState.contentId, isPlaying)

    // Registered first in this composition; a BackHandler composed later and enabled takes
    // priority over it.
    BackHandler { currentOnBack() }
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // The surface sits in a frame that keeps the video's aspect ratio as the zoom mode asks.
        val videoSize = presentationState.videoSizeDp
        // The factory builds the frame and its surface once; update runs on each recomposition
        // that reads scaleMode or the video size, applying the resize mode and aspect ratio.
        AndroidView(
            factory = { ctx -> AspectRatioFrameLayout(ctx).apply { addView(PlayerScreenLambda14(player, 0)(ctx) as SurfaceView) } },
            modifier = Modifier.fillMaxSize(),
            update = { frame ->
                frame.resizeMode = when (scaleMode.value) {
                    VideoScaleMode.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    VideoScaleMode.ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    // FILL stretches the video to the frame, ignoring its aspect ratio.
                    VideoScaleMode.STRETCH -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                }
                if (videoSize != null && videoSize.height > 0f) frame.setAspectRatio(videoSize.width / videoSize.height)
                PlayerScreenLambda14(player, 1)(frame.getChildAt(0))
            },
        )
        val launchState = facade.session.launchState
        val state = uiState
        // Seek previews (when on) come from the backend's trickplay sheets for the playing video.
        val trickplayLoader = remember(launchState.contentId, settings.trickplayEnabled) {
            // Null when the content id is missing or trickplay is off; a change of either key
            // rebuilds the loader.
            launchState.contentId?.takeIf { settings.trickplayEnabled }?.let { TrickplayLoader(it, container.trickplayClient) }
        }
        val showInitialStreamPicker by facade.showInitialStreamPicker.collectAsState()
        // Addon cues follow the position; embedded cues come from the player's selected text track.
        val addonCues by facade.activeCues.collectAsState()
        val embeddedCues by facade.embeddedCueGroup.collectAsState()
        val subtitleStyle = resolveEffectiveStyle(settings)
        // Addon cues come first, then embedded ones, in a single group; the group is rebuilt only
        // when either list changes.
        SubtitleViewWrapper(
            cues = remember(addonCues, embeddedCues) { CueGroup(addonCues + embeddedCues.cues, 0L) },
            textColor = subtitleStyle.fontColor,
            edgeType = subtitleStyle.background,
            bold = subtitleStyle.bold,
            textSizePercent = settings.subtitleSize,
            bottomPaddingPercent = settings.subtitleVerticalOffset,
            alphaPercent = settings.subtitleOpacity,
            inverse = false,
            bottomInset = bottomChromeHeight.intValue,
            modifier = Modifier.fillMaxSize(),
        )
        val skipSegment by facade.activeSkipSegment.collectAsState(initial = null)
        val showNextVideo by facade.showNextVideoPopup.collectAsState(initial = false)
        // The advisory overlay and the controls need uiState, so neither is drawn before the
        // facade's first emission.
        if (state != null) {
            ContentAdvisoryOverlay(
                visible = advisoryVisible && settings.showContentAdvisory,
                rating = launchState.metaPreview?.certification.orEmpty(),
                lines = contentAdvisoryLines(context, launchState.contentAdvisory),
            )
            // playbackActions is remembered on facade and player, so its callbacks are rebuilt
            // only after a player rebuild; the settings bundles are rebuilt on every recomposition
            // with the current values. Seeking and pausing are turned off for live streams.
            PlayerControls(
                player = player,
                suggestedTitle = launchState.title.ifBlank { initialTitle },
                modifier = Modifier,
                uiState = state,
                playbackActions = remember(facade, player) { playerActions(facade, player, isSeeking, bottomChromeHeight, scaleMode, libraryViewModel, onExternalStream, onOpenPerson) { currentOnBack() } },
                canSeek = !state.isLive,
                subtitleSyncState = subtitleState,
                canPause = !state.isLive,
                showControlsInitially = false,
                secondaryText = state.subtitle,
                subtitleStyleCallbacks = subtitleStyleCallbacks(settings, settingsViewModel),
                audioSettingsCallbacks = AudioSettingsCallbacks(
                    preferredLanguage = settings.preferredAudioLanguage,
                    secondaryLanguage = settings.secondaryAudioLanguage,
                    onPreferredLanguageChange = { code -> settingsViewModel.updateSettings { it.copy(preferredAudioLanguage = code) } },
                    onSecondaryLanguageChange = { code -> settingsViewModel.updateSettings { it.copy(secondaryAudioLanguage = code) } },
                ),
                subtitleSettingsCallbacks = SubtitleSettingsCallbacks(
                    preferredLanguage = settings.preferredSubtitleLanguage,
                    secondaryLanguage = settings.secondarySubtitleLanguage,
                    cleanSdh = settings.cleanSdhSubtitles,
                    foreignAudioOnly = settings.subtitlesOnlyForForeignAudio,
                    onPreferredLanguageChange = { code -> settingsViewModel.updateSettings { it.copy(preferredSubtitleLanguage = code) } },
                    onSecondaryLanguageChange = { code -> settingsViewModel.updateSettings { it.copy(secondarySubtitleLanguage = code) } },
                    onCleanSdhChange = { on -> settingsViewModel.updateSettings { it.copy(cleanSdhSubtitles = on) } },
                    onForeignAudioOnlyChange = { on -> settingsViewModel.updateSettings { it.copy(subtitlesOnlyForForeignAudio = on) } },
                ),
                playerSettings = playerSettingsCallbacks(settings, settingsViewModel) { mode ->
                    scope.launch { container.userSettingsRepository.setAudioOutputMode(mode) }
                },
                canAdvanceEpisodes = state.showEpisodesButton,
                isLive = state.isLive,
                seekStepSeconds = 10,
                showInitialStreamPicker = showInitialStreamPicker,
                trickplayLoader = trickplayLoader,
                promptShown = skipSegment != null || showNextVideo,
            )
        }
        // Shown only while the facade reports an active segment; both buttons report back to the
        // facade with that segment.
        skipSegment?.let { segment ->
            SkipIntroPopup(
                segmentType = segment.type,
                onSkip = PlayerScreenLambda22(facade, segment, 0),
                onDismiss = PlayerScreenLambda22(facade, segment, 1),
                modifier = Modifier.align(Alignment.BottomEnd).padding(48.dp),
            )
        }
        if (showNextVideo) {
            // Collected only while the popup is shown; the progress bar is drawn only when the
            // total is above zero.
            val elapsed by facade.countdownSeconds.collectAsState(initial = 0)
            val total by facade.initialCountdown.collectAsState(initial = 0)
            NextVideoPopup(
                elapsed = elapsed,
                total = total,
                onPlayNow = facade::onPopupPlayNow,
                onDismiss = facade::onPopupDismissed,
                modifier = Modifier.align(Alignment.BottomEnd).padding(48.dp),
                showProgress = total > 0,
                autoPlay = settings.bingeWatching,
            )
        }
        // The loading screen gives way to the initial stream picker.
        if (!firstFrameShown && !showInitialStreamPicker) {
            // Why nothing plays: the resolver's error, every stream failed, or the current stream's error lines.
            val autoplayError by facade.streamResolver.autoplayError.collectAsState()
            // These error flows are collected only while the loading overlay is on screen.
            val noCompatibleStreams by facade.attemptController._noCompatibleStreams.collectAsState()
            val errorLine1 by facade.attemptController._errorLine1.collectAsState()
            val errorLine2 by facade.attemptController._errorLine2.collectAsState()
            PlayerLoadingOverlay(
                background = launchState.background,
                logo = launchState.logo,
                fallbackBackground = launchState.poster,
                title = launchState.title.ifBlank { initialTitle },
                status = state?.streamsContextLine,
                pulse = true,
                message = autoplayError?.localizedMessage()
                    ?: stringResource(R.string.player_error_no_streams).takeIf { noCompatibleStreams }
                    ?: errorLine1?.let { listOfNotNull(it, errorLine2).joinToString("\n") },
            )
        }
        // Drawn on top of everything else in the box, with the action state currently held.
        AddonActionResultDialog(addonAction.value as AddonActionState?, PlayerScreenLambda27(currentOnBack, addonAction, 0))
    }
}

/** The control bar's callbacks, bound to [facade] and [player]. */
private fun playerActions(
    facade: PlaybackFacade,
    player: androidx.media3.exoplayer.ExoPlayer,
    isSeeking: MutableState<Boolean>,
    bottomChromeHeight: MutableIntState,
    scaleMode: MutableState<VideoScaleMode>,
    libraryViewModel: PlayerLibraryViewModel,
    onExternalStream: (Stream, String, AddonActionCloseMode) -> Unit,
    onOpenPerson: (String) -> Unit,
    onBack: () -> Unit,
): PlayerControlsActions {
    // Stream picks go through this handler, which also receives the external-stream callback for
    // addon actions.
    val onStreamSelected = StreamChoiceHandler(facade, onExternalStream)
    // Offset changes write this view model's state directly with update, so concurrent changes are
    // not lost; a positive delta shifts the addon cues later.
    val subtitles = facade.trackController.subtitleViewModel
    // The zoom toggle wraps with a modulo; the enum has three entries, so from ordinal 2 it goes
    // (2 + 1) % 3 = 0, back to the first.
    return PlayerControlsActions(
        onBack = onBack,
        onAudioTrackChanged = { facade.onAudioTrackPicked(it) },
        onSubtitleTrackSelected = { facade.onSubtitleTrackPicked(it) },
        // The offset moves the addon track's cues (positive shows them later).
        onAdjustSubtitleOffset = { delta -> subtitles._state.update { it.copy(offsetMs = it.offsetMs + delta) } },
        onResetSubtitleOffset = { subtitles._state.update { it.copy(offsetMs = 0L) } },
        onStartOver = { player.seekTo(0L) },
        onNextEpisode = facade::onNextEpisodePressed,
        onStreamsPickerClosed = facade::onStreamsPickerClosed,
        onStreamSelected = onStreamSelected,
        onStreamsRefresh = { facade.refreshStreams() },
        onToggleZoomMode = {
            scaleMode.value = VideoScaleMode.entries[(scaleMode.value.ordinal + 1) % VideoScaleMode.entries.size]
            val launch = facade.session.launchState
            if (launch.contentId != null && !launch.isTrailer) {
                // Saved only for non-trailers with a content id, using the mode just assigned; a
                // missing content type is stored as an empty string.
                libraryViewModel.saveVideoScaleMode(launch.contentId, launch.contentType ?: "", launch.parentId, scaleMode.value)
            }
        },
        onSeekingChanged = PlayerScreenLambda15(facade, isSeeking, 0),
        onControlsVisibilityChanged = { facade.episodeFlow.controlsVisible.value = it },
        onBottomChromeHeightChanged = { bottomChromeHeight.intValue = it },
        onModalVisibilityChanged = { },
        onPersonClick = onOpenPerson,
        // The picked episode of the series plays through the episode flow's restart.
        onEpisodeSelect = { index ->
            facade.session.launchState.videos.orEmpty().getOrNull(index)?.id?.let { facade.episodeFlow.restartAutoplayFlow(it, null) }
        },
        onSubtitleStyleFocusChanged = { },
    )
}

/** The subtitle style values of [settings], each saved through [model] when changed. */
private fun subtitleStyleCallbacks(settings: ProfileSettings, model: SettingsViewModel) = SubtitleStyleCallbacks(
    fontColor = settings.subtitleFontColor,
    background = settings.subtitleBackground,
    bold = settings.subtitleBold,
    subtitleSize = settings.subtitleSize,
    subtitleVerticalOffset = settings.subtitleVerticalOffset,
    subtitleOpacity = settings.subtitleOpacity,
    onFontColorChange = { v -> model.updateSettings { it.copy(subtitleFontColor = v, subtitleStyleV2Set = true) } },
    onBackgroundChange = { v -> model.updateSettings { it.copy(subtitleBackground = v, subtitleStyleV2Set = true) } },
    onBoldChange = { v -> model.updateSettings { it.copy(subtitleBold = v, subtitleStyleV2Set = true) } },
    onSubtitleSizeChange = { v -> model.updateSettings { it.copy(subtitleSize = v, subtitleStyleV2Set = true) } },
    onSubtitleVerticalOffsetChange = { v -> model.updateSettings { it.copy(subtitleVerticalOffset = v, subtitleStyleV2Set = true) } },
    onSubtitleOpacityChange = { v -> model.updateSettings { it.copy(subtitleOpacity = v, subtitleStyleV2Set = true) } },
    onReset = {
        val defaults = ProfileSettings()
        model.updateSettings {
            // Only the six style fields are reset to the defaults of a new ProfileSettings, while
            // subtitleStyleV2Set is left as it is; each single change callback above also sets
            // that flag to true.
            it.copy(
                subtitleFontColor = defaults.subtitleFontColor,
                subtitleBackground = defaults.subtitleBackground,
                subtitleBold = defaults.subtitleBold,
                subtitleSize = defaults.subtitleSize,
                subtitleVerticalOffset = defaults.subtitleVerticalOffset,
                subtitleOpacity = defaults.subtitleOpacity,
            )
        }
    },
)

/**
 * The player-settings menu's values from [settings], each saved through [model] when changed;
 * the audio output is a device setting and goes to [onAudioOutputModeChange].
 */
private fun playerSettingsCallbacks(
    settings: ProfileSettings,
    model: SettingsViewModel,
    onAudioOutputModeChange: (AudioOutputMode) -> Unit,
) = PlayerSettingsCallbacks(
    controls = normalizeControls(settings.playerControls),
    landing = settings.playerDpadDownLanding,
    onControlsChange = { v -> model.updateSettings { it.copy(playerControls = v) } },
    onLandingChange = { v -> model.updateSettings { it.copy(playerDpadDownLanding = v) } },
    seekConfirmEnabled = settings.seekConfirmEnabled,
    bingeWatching = settings.bingeWatching,
    stillWatchingThreshold = settings.stillWatchingThreshold,
    nextVideoPopupDuration = settings.nextVideoPopupDuration,
    skipIntroEnabled = settings.skipIntroEnabled,
    streamFallbackEnabled = settings.streamFallbackEnabled,
    streamFallbackDelay = settings.streamFallbackDelay,
    onSeekConfirmChange = { v -> model.updateSettings { it.copy(seekConfirmEnabled = v) } },
    onBingeWatchingChange = { v -> model.updateSettings { it.copy(bingeWatching = v) } },
    onStillWatchingThresholdChange = { v -> model.updateSettings { it.copy(stillWatchingThreshold = v) } },
    onNextVideoPopupDurationChange = { v -> model.updateSettings { it.copy(nextVideoPopupDuration = v) } },
    onSkipIntroChange = { v -> model.updateSettings { it.copy(skipIntroEnabled = v) } },
    onStreamFallbackChange = { v -> model.updateSettings { it.copy(streamFallbackEnabled = v) } },
    onStreamFallbackDelayChange = { v -> model.updateSettings { it.copy(streamFallbackDelay = v) } },
    audioOutputMode = model.audioOutputMode.value,
    onAudioOutputModeChange = onAudioOutputModeChange,
    trickplayEnabled = settings.trickplayEnabled,
    showLogoInPlayer = settings.showLogoInPlayer,
    showCurrentTime = settings.playerShowCurrentTime,
    showEndTime = settings.playerShowEndTime,
    showContentAdvisory = settings.showContentAdvisory,
    statusLine = StatusLinePosition.fromId(settings.playerStatusLine),
    dimWhitesInHdr = settings.dimWhitesInHdr,
    onTrickplayChange = { v -> model.updateSettings { it.copy(trickplayEnabled = v) } },
    onShowLogoInPlayerChange = { v -> model.updateSettings { it.copy(showLogoInPlayer = v) } },
    onShowCurrentTimeChange = { v -> model.updateSettings { it.copy(playerShowCurrentTime = v) } },
    onShowEndTimeChange = { v -> model.updateSettings { it.copy(playerShowEndTime = v) } },
    onShowContentAdvisoryChange = { v -> model.updateSettings { it.copy(showContentAdvisory = v) } },
    onStatusLineChange = { v -> model.updateSettings { it.copy(playerStatusLine = v.id) } },
    onDimWhitesInHdrChange = { v -> model.updateSettings { it.copy(dimWhitesInHdr = v) } },
)

/** The HDR types the display reports, for the playback diagnostics. */
private fun displayHdrTypes(activity: Activity?): JsonArray {
    // Display.getDefaultDisplay is deprecated on newer API levels; the call still works there.
    @Suppress("DEPRECATION")
    val types = activity?.windowManager?.defaultDisplay?.hdrCapabilities?.supportedHdrTypes ?: IntArray(0)
    // Each HDR type constant becomes a JSON number; a missing activity, display or capability set
    // gives an empty array.
    return JsonArray(types.map { JsonPrimitive(it) })
}

private fun Context.findActivity(): Activity? {
    // Walks the baseContext chain of wrappers until it finds an Activity.
    var current: Context? = this
    while (current is ContextWrapper) {
        // The Activity check must come before unwrapping, since an Activity is itself a
        // ContextWrapper.
        if (current is Activity) return current
        current = current.baseContext
    }
    // Reached when the chain ends in a context that is not a wrapper, for example the
    // application's context.
    return null
}
