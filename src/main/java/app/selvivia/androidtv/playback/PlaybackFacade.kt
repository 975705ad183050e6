/*
 * Builds and runs one playback session. The constructor creates a diagnostics object and five
 * controllers that all share one PlaybackSession, with each later controller taking earlier ones
 * as arguments. The facade forwards the controllers' flows and routes user actions into their
 * state, often by writing their underscore-prefixed fields directly. buildPlayer creates and
 * configures the ExoPlayer, publishes it on the session and loads the autoplay stream. run
 * launches every controller's run loop plus two facade collectors and suspends until they all end,
 * while uiState folds a session snapshot and four episode flows into one PlaybackUiState through
 * the pure build function.
 */
package app.selvivia.androidtv.playback

import android.content.Context
import android.media.MediaCodecList

import androidx.compose.runtime.snapshotFlow
import app.selvivia.androidtv.domain.model.resolveLibraryKey
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.ScopedCreditsRepository
import app.selvivia.androidtv.data.SkipIntroRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.domain.stremio.streamKey
import app.selvivia.androidtv.utils.formatEpisodeCode
import androidx.media3.exoplayer.DecoderReuseEvaluation
import kotlinx.serialization.json.JsonElement
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.DiagnosticReporter
import app.selvivia.androidtv.network.ScopedCreditsResponse
import app.selvivia.androidtv.ui.player.AudioTrackInfo
import app.selvivia.androidtv.ui.player.DecoderVideoMetadata
import app.selvivia.androidtv.ui.player.HdrAwareRenderersFactory
import app.selvivia.androidtv.ui.player.HdrAwareRenderersFactory.AudioSinkMode
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.player.SubtitleSelectionSource
import app.selvivia.androidtv.ui.player.SubtitleViewModel
import app.selvivia.androidtv.ui.player.TvPlaybackPlatform
import app.selvivia.androidtv.ui.player.selectAudioTrack
import app.selvivia.androidtv.ui.player.selectedFormat
import app.selvivia.androidtv.ui.player.resolveAudioLanguage
import app.selvivia.androidtv.ui.player.buildSubtitleFingerprint
import app.selvivia.androidtv.ui.player.formatEpisodeSubtitle
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.utils.AppLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Owns the five sub-controllers of one playback session and wires them to a shared
 * [PlaybackSession].
 *
 * Responsibilities:
 *   - Constructs and holds AttemptController, StreamResolver, TrackController,
 *     ProgressTracker, and EpisodeFlowController.
 *   - Exposes the sub-controllers' flows as delegate accessors.
 *   - Owns [buildPlayer] — the ExoPlayer construction site.
 *   - Handles user-initiated actions (seek coordination, audio/subtitle picks,
 *     stream refresh).
 */
class PlaybackFacade(
    val session: PlaybackSession,
    preferredAddonUrl: String?,
    internal val context: Context,
    backendClient: BackendHttpClient,
    internal val diagnosticReporter: DiagnosticReporter,
    skipIntroRepository: SkipIntroRepository,
    scopedCreditsRepository: ScopedCreditsRepository,
    userSettingsRepository: UserSettingsRepositoryImpl,
    addonRepository: AddonRepository,
    metaRepository: MetaRepository,
    settingsViewModel: SettingsViewModel,
    internal val libraryViewModel: PlayerLibraryViewModel,
    private val subtitleViewModel: SubtitleViewModel,
    displayHdrTypes: JsonArray,
    platform: TvPlaybackPlatform,
    private val scope: CoroutineScope,
) {
    /**
     * Assigned first in the second init block because AttemptController receives it, and its
     * pendingLoadLog is handed on to EpisodeFlowController.
     */
    internal val diagnostics: PlaybackDiagnostics

    // ── Sub-controllers ───────────────────────────────────────────────────────

    internal val attemptController: AttemptController
    internal val streamResolver: StreamResolver
    internal val progressTracker: ProgressTracker
    internal val trackController: TrackController
    internal val episodeFlow: EpisodeFlowController

    // ── Remote nudges ─────────────────────────────────────────────────────────

    private val _remoteNudges = MutableSharedFlow<Unit>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /** Remote nudge events; the latest one is replayed to new collectors. */
    val remoteNudges: SharedFlow<Unit> = _remoteNudges.asSharedFlow()

    // The LAN remote sends a fresh state whenever the subtitle list or pick changes.
    init {
        // With replay 1 and DROP_OLDEST the buffer can never overflow, so tryEmit always succeeds.
        // Each emission of the subtitle state becomes one nudge, and a collector that subscribes
        // late still gets the most recent one.
        scope.launch { subtitleViewModel.state.collect { _remoteNudges.tryEmit(Unit) } }
    }

    // ── Init block ────────────────────────────────────────────────────────────

    init {
        // Both are read once here. The settings flow itself goes to four controllers, so later
        // setting changes reach them through that flow rather than through this block.
        val activeProfile = settingsViewModel.activeProfile
        val settings = settingsViewModel.settings

        // Video decoders available on the device, reported with the diagnostics.
        diagnostics = PlaybackDiagnostics(
            reporter = diagnosticReporter,
            activeProfile = activeProfile,
            videoDecoderInfo = ArrayList<JsonElement>(MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos
                .filter { info -> !info.isEncoder && info.supportedTypes.any { it.startsWith("video/") } }
                .map { info ->
                    JsonObject(
                        mapOf(
                            "name" to JsonPrimitive(info.name),
                            "mime_types" to JsonArray(
                                info.supportedTypes
                                    .filter { it.startsWith("video/") }
                                    .map { JsonPrimitive(it) }
                            ),
                        )
                    )
                }),
            displayHdrTypes = displayHdrTypes,
        )

        // One factory serves the whole session; buildPlayer later reads its context and
        // mediaSourceFactory back through attemptController.
        val engineFactory = EngineFactory(context)

        // Constructed first because StreamResolver, ProgressTracker and EpisodeFlowController all
        // take it. Device settings that were never stored fall back through orDefault; for
        // example, a missing stream timeout reads as 30 seconds.
        attemptController = AttemptController(
            session = session,
            diagnostics = diagnostics,
            engineFactory = engineFactory,
            context = context,
            diagnosticReporter = diagnosticReporter,
            scope = scope,
            settings = settings,
            streamTimeoutSeconds = settingsViewModel.streamTimeoutSeconds.orDefault(30),
            filterDvWithoutFallback = settingsViewModel.filterDvWithoutFallback.orDefault(false),
        )

        // A bitrate cap that was never stored reads as 102 Mbps through orDefault.
        streamResolver = StreamResolver(
            session = session,
            attemptController = attemptController,
            autoplayUrl = session.autoplayUrl,
            settings = settings,
            isSettingsReady = settingsViewModel.isSettingsReady,
            maxBitrateMbps = settingsViewModel.maxBitrateMbps.orDefault(102),
            libraryViewModel = libraryViewModel,
            metaRepository = metaRepository,
            addonRepository = addonRepository,
            backendClient = backendClient,
            userSettingsRepository = userSettingsRepository,
        )
        // Set right after construction, so the resolver holds the caller's preferred addon from
        // the start; a null argument stores no preference.
        streamResolver.preferredAutoplayAddonUrl.value = preferredAddonUrl

        // Built before TrackController, which takes this tracker's playerPlaybackState flow.
        progressTracker = ProgressTracker(
            session = session,
            attemptController = attemptController,
            libraryViewModel = libraryViewModel,
            context = context,
            platform = platform,
        )

        trackController = TrackController(
            session = session,
            subtitleViewModel = subtitleViewModel,
            libraryViewModel = libraryViewModel,
            addonRepository = addonRepository,
            settings = settings,
            playerPlaybackState = progressTracker.playerPlaybackState,
        )

        // Built last because it takes the four other controllers. uiState below reads its flows,
        // and Kotlin runs property initializers and init blocks in textual order, so uiState has
        // to stay declared after this block.
        episodeFlow = EpisodeFlowController(
            session = session,
            attemptController = attemptController,
            streamResolver = streamResolver,
            trackController = trackController,
            progressTracker = progressTracker,
            libraryViewModel = libraryViewModel,
            addonRepository = addonRepository,
            skipIntroRepository = skipIntroRepository,
            scopedCreditsRepository = scopedCreditsRepository,
            userSettingsRepository = userSettingsRepository,
            settings = settings,
            pendingLoadLog = diagnostics.pendingLoadLog,
            context = context,
            diagnosticReporter = diagnosticReporter,
            scope = scope,
        )
    }

    /** Session state and episode flows folded into a single [PlaybackUiState]. */
    val uiState: Flow<PlaybackUiState> = combine(
        snapshotFlow { sessionSnap() },
        episodeFlow.pendingEpisodePicker,
        episodeFlow.isLoadingNextEpisode,
        episodeFlow.isLoadingPendingPicker,
        episodeFlow.episodeCredits,
    ) { snap, picker, loadingNextEpisode, loadingPendingPicker, credits ->
        build(snap, picker, loadingNextEpisode, loadingPendingPicker, credits)
    }.distinctUntilChanged()

    // ── Public StateFlow delegates ────────────────────────────────────────────

    val activeCues get() = trackController.activeCues

    val activeSkipSegment get() = episodeFlow.activeSkipSegment

    val countdownSeconds get() = episodeFlow.countdownSeconds

    val embeddedCueGroup get() = trackController.embeddedCueGroup

    val initialCountdown get() = episodeFlow.initialCountdown

    val initialPickerAddonUrl get() = streamResolver.initialPickerAddonUrl

    val initialPickerStream get() = streamResolver.initialPickerStream

    /** Key that changes whenever the player has to be rebuilt. */
    val playerKey
        get() = Triple(session.autoplayUrl, session.ddTranscodeRecoveryActive, session.pcmOnlyFallbackActive)

    val playerPlayWhenReady get() = progressTracker.playerPlayWhenReady

    val playerPlaybackState get() = progressTracker.playerPlaybackState

    val showInitialStreamPicker get() = streamResolver.showInitialStreamPicker

    val showNextEpisodeError get() = episodeFlow.showNextEpisodeError

    val showNextVideoPopup get() = episodeFlow.showNextVideoPopup

    val stillWatchingPromptActive get() = episodeFlow.stillWatchingPromptActive

    val isAutoplayLoading get() = streamResolver.isAutoplayLoading

    val isLoadingNextEpisode get() = episodeFlow.isLoadingNextEpisode

    // ── Public one-shot / action delegates ────────────────────────────────────

    /** The episode after the current one. */
    val nextVideo: Video? get() = episodeFlow.getNextVideo()

    /** Next-episode button: with autoplay (or nothing to pick) the next episode starts, else its streams are offered. */
    fun onNextEpisodePressed() {
        // With autoplayFirstStream on, or with no next episode at all, handleNextEpisode(false)
        // runs directly; only a known next episode under manual picking opens its stream list.
        val nextVideo = episodeFlow.getNextVideo()
        if (episodeFlow.settings.value.autoplayFirstStream || nextVideo == null) {
            episodeFlow.handleNextEpisode(false)
        } else {
            episodeFlow.showStreamPickerForEpisode(nextVideo)
        }
    }

    /** Closing the next-episode stream picker resumes playback if it was playing when the picker opened. */
    fun onStreamsPickerClosed() {
        // Returns without effect when no picker is pending. The picker is cleared before play(),
        // so uiState drops the picker overrides even when there is no player to resume.
        val pending = episodeFlow._pendingEpisodePicker.value ?: return
        episodeFlow._pendingEpisodePicker.value = null
        if (pending.wasPlaying) episodeFlow.session.player.value?.play()
    }

    /** "Play now" on the next-episode popup. */
    fun onPopupPlayNow() {
        // The popup flag is cleared for the current content key before the next episode is
        // requested.
        episodeFlow._showNextVideoPopup.set(episodeFlow.contentKey(), false)
        episodeFlow.handleNextEpisode(false)
    }

    /**
     * Dismissing the popup: during the still-watching prompt it ends playback; otherwise the popup
     * stays away for this episode.
     */
    fun onPopupDismissed() {
        val key = episodeFlow.contentKey()
        // Both flags are keyed by contentKey(), so a dismissal only affects the episode currently
        // playing.
        if (episodeFlow._stillWatchingPromptActive.get(key)) {
            episodeFlow._exits.trySend(PlaybackExit.StillWatchingDismissed)
        } else {
            episodeFlow._showNextVideoPopup.set(key, false)
            // Beyond hiding the popup, this records the dismissal under the same key.
            episodeFlow.popupDismissedForEpisode.set(key, true)
        }
    }

    /**
     * Re-lists streams only when idle: no addon fetch in flight and no cached attempt still
     * Pending; otherwise nothing happens. listOnly is set before retryCount is bumped, so anything
     * reacting to the new count already sees listOnly as true.
     */
    fun refreshStreams() {
        val session = streamResolver.session
        if (session.pendingAddonFetches <= 0 && session.cachedAttempt != CachedAttempt.Pending) {
            streamResolver.listOnly = true
            val retryCount = streamResolver.retryCount
            retryCount.value = retryCount.value + 1
        }
    }

    fun onAudioTrackPicked(track: AudioTrackInfo) {
        val session = trackController.session
        // Without a player the pick is dropped entirely, including the saved fingerprint.
        val player = session.player.value ?: return
        val groupIndex = track.groupIndex
        val trackIndexInGroup = track.trackIndexInGroup
        selectAudioTrack(player, groupIndex, trackIndexInGroup)
        // The group at the picked index in currentTracks supplies the format that the fingerprint
        // describes.
        val group = player.currentTracks.groups.getOrNull(groupIndex)
        // Fingerprint of the picked track: language|channels|mime|roleFlags.
        val fingerprint = if (group == null || group.type != C.TRACK_TYPE_AUDIO || trackIndexInGroup < 0 ||
            trackIndexInGroup >= group.length
        ) {
            // Null when the index points at no group, at a non-audio group, or outside the group's
            // tracks; in that case nothing is saved. Example: an untagged 6-channel E-AC-3 track
            // with roleFlags 0 gives "und|6|audio/eac3|0".
            null
        } else {
            val format = group.getTrackFormat(trackIndexInGroup)
            "${format.language ?: "und"}|${format.channelCount}|${format.sampleMimeType ?: ""}|${format.roleFlags}"
        }
        if (fingerprint != null) {
            val launchState = session.launchState
            val contentId = launchState.contentId
            val contentType = launchState.contentType
            // Saved only when the launch state names both content id and type. The item name falls
            // back to the title, and the current stream index is stored alongside.
            if (contentId != null && contentType != null) {
                trackController.libraryViewModel.saveAudioTrackFingerprint(
                    contentId,
                    contentType,
                    launchState.itemName ?: launchState.title,
                    session.currentStreamIndex,
                    launchState.parentId,
                    fingerprint,
                )
            }
        }
    }

    fun onSubtitleTrackPicked(subtitle: Subtitle?) {
        // A null subtitle is passed on to both selectTrack and buildSubtitleFingerprint. Unlike
        // the audio fingerprint, no stream index is saved with it.
        trackController.subtitleViewModel.selectTrack(subtitle)
        val fingerprint = buildSubtitleFingerprint(subtitle)
        val launchState = trackController.session.launchState
        val contentId = launchState.contentId
        val contentType = launchState.contentType
        if (contentId != null && contentType != null) {
            trackController.libraryViewModel.saveSubtitleFingerprint(
                contentId,
                contentType,
                launchState.itemName ?: launchState.title,
                launchState.parentId,
                fingerprint,
            )
        }
        // Both maps are keyed by the current stream's key, so the MANUAL source and the handled
        // override apply to this stream only.
        trackController.savedSubtitleOverrideHandled[trackController.streamKey()] = true
        trackController.selectionSource[trackController.streamKey()] = SubtitleSelectionSource.MANUAL
    }

    /**
     * Sets the shared isSeeking flag on both sub-controllers that keep one.
     */
    fun updateSeeking(seeking: Boolean) {
        // AttemptController's underlying mutable flow is written directly, and both flags receive
        // the same value in the same call.
        attemptController._isSeeking.value = seeking
        progressTracker.isSeeking.value = seeking
    }

    private var remoteSeekJob: Job? = null

    /** Seeks the player, keeping the seeking flag set until shortly after the seek. */
    fun remoteSeek(player: ExoPlayer, positionMs: Long) {
        // Cancelling the earlier job stops its pending reset, so a second quick seek isn't cut
        // short by the first job clearing the flag 500 ms after the first seek.
        remoteSeekJob?.cancel()
        remoteSeekJob = scope.launch {
            updateSeeking(true)
            // Negative targets clamp to 0; for example, -2000 ms seeks to the start.
            player.seekTo(positionMs.coerceAtLeast(0L))
            // The flag stays set for 500 ms after seekTo returns, and is cleared only if this job
            // isn't cancelled first.
            delay(500L)
            updateSeeking(false)
        }
    }

    /**
     * Saves the position of a title still playing as it leaves through [path], once per route as
     * wantsExitSave allows; a pause has already saved it through the pause collector.
     */
    internal fun exitSave(path: ExitSavePath, player: ExoPlayer) {
        val contentId = session.launchState.contentId
        val tracker = progressTracker
        // Skips a player that isn't set to play, and any path that wantsExitSave rejects given the
        // content ids already recorded for each route.
        if (!player.playWhenReady || !wantsExitSave(path, contentId, tracker.exitSavedContentId, tracker.backgroundSavedContentId)) return
        tracker.saveProgress(player, "stop")
        // Detach records on exitSavedContentId and every other path on backgroundSavedContentId;
        // wantsExitSave receives both fields on the next call.
        if (path == ExitSavePath.Detach) tracker.exitSavedContentId = contentId else tracker.backgroundSavedContentId = contentId
    }

    /** The player screen leaves: the position of a title still playing is saved. */
    fun detach(player: ExoPlayer) = exitSave(ExitSavePath.Detach, player)

    /**
     * Called inside snapshotFlow by uiState. SessionSnap is a data class, so a snapshot with
     * unchanged field values compares equal to the previous one.
     */
    fun sessionSnap(): SessionSnap = SessionSnap(
        session.launchState,
        session.currentTracks,
        session.latestVideoFormat,
        session.latestDecoderMetadata,
        session.pendingAddonFetches,
    )

    /** A device setting that is null until stored reads as the settings screen's default. */
    private fun <T : Any> StateFlow<T?>.orDefault(default: T): StateFlow<T> =
        map { it ?: default }.stateIn(scope, SharingStarted.Eagerly, value ?: default)

    // ── Core initialisation orchestrators ────────────────────────────────────

    /**
     * Builds the ExoPlayer for [engineConfig], publishes it on the session, attaches the
     * listeners, hands it to [onPlayerCreated] and starts the autoplay stream if there is one.
     */
    fun buildPlayer(
        engineConfig: EngineConfig,
        watchTogether: Boolean,
        onPlayerCreated: (ExoPlayer) -> Unit,
    ): ExoPlayer {
        // Session, factory and context are taken through attemptController, so the player is built
        // on the same objects that controller was constructed with.
        val session = attemptController.session
        val engineFactory = attemptController.engineFactory
        val engineContext = engineFactory.context
        val audioTranscodeActive = engineConfig.audioTranscodeActive
        val stereoOutput = engineConfig.stereoOutput

        // The first matching case wins: stereo output outranks the PCM-only fallback, which
        // outranks AC3 transcode. Example: stereoOutput and pcmOnlyFallback both true gives
        // STEREO_PCM.
        val audioSinkMode = when {
            stereoOutput -> AudioSinkMode.STEREO_PCM
            engineConfig.pcmOnlyFallback -> AudioSinkMode.PCM_ONLY
            audioTranscodeActive -> AudioSinkMode.AC3_TRANSCODE
            else -> AudioSinkMode.STOCK
        }
        // The callback stores each decoder metadata report on the session, where sessionSnap picks
        // it up for uiState. Extension renderers are ON only when neither stereo output nor
        // transcoding is active; with either, PREFER puts extension renderers ahead of platform
        // ones.
        val renderersFactory = HdrAwareRenderersFactory(
            engineContext,
            engineConfig.mapDv7ToHevc,
            engineConfig.stripHdr10Plus,
            audioSinkMode,
            { session.latestDecoderMetadata = it },
        )
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(
                if (!stereoOutput && !audioTranscodeActive) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            )
            .setMediaCodecSelector(flacToFfmpegCodecSelector)

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .setUsage(C.USAGE_MEDIA)
            .build()

        // Selections may be re-evaluated when renderer capabilities change, and tunneling follows
        // the engine config.
        val trackSelector = DefaultTrackSelector(engineContext)
        trackSelector.setParameters(
            trackSelector.parameters.buildUpon()
                .setAllowInvalidateSelectionsOnRendererCapabilitiesChange(true)
                .setTunnelingEnabled(engineConfig.tunnelingEnabled)
        )

        // The seek buttons step 30 s forward and 10 s back. Buffering counts as stuck only after
        // 300000 ms, which is five minutes. The true flag on setAudioAttributes lets the player
        // handle audio focus itself.
        val player = ExoPlayer.Builder(engineContext, renderersFactory)
            .setTrackSelector(trackSelector)
            .setMediaSourceFactory(engineFactory.mediaSourceFactory)
            .setAudioAttributes(audioAttributes, true)
            .setSeekForwardIncrementMs(30_000L)
            .setSeekBackIncrementMs(10_000L)
            .setStuckBufferingDetectionTimeoutMs(300_000)
            .build()
        // The player pauses when audio becomes noisy, such as when a headset is unplugged.
        player.setHandleAudioBecomingNoisy(true)
        // Published before listeners are added and before onPlayerCreated runs, so session readers
        // see the new player from this point on.
        session._player.value = player

        // A new URL starts a fresh time-to-first-frame measurement.
        val diagnostics = attemptController.diagnostics
        val autoplayUrl = session.autoplayUrl
        // Rebuilding for the same URL keeps ttffLogged, so a rebuild doesn't log a second
        // time-to-first-frame for that stream.
        if (autoplayUrl != diagnostics.lastRebuildUrl) {
            diagnostics.ttffLogged = false
            diagnostics.lastRebuildUrl = autoplayUrl
        }

        player.addListener(attemptController.PlayerListener(player, watchTogether, stereoOutput))
        player.addAnalyticsListener(attemptController.Analytics(player))

        val profileSettings = attemptController.settings.value
        // The primary preference comes first, then the secondary, each resolved against the
        // title's original language. Unresolved entries drop out, so the list holds zero to two
        // languages.
        val preferredAudioLanguages = listOfNotNull(
            resolveAudioLanguage(profileSettings.preferredAudioLanguage, session.launchState?.originalLanguage),
            resolveAudioLanguage(profileSettings.secondaryAudioLanguage, session.launchState?.originalLanguage),
        )
        // Built from a fresh builder rather than from the player's current parameters, so audio
        // languages are the only preference it sets.
        player.trackSelectionParameters = TrackSelectionParameters.Builder()
            .setPreferredAudioLanguages(*preferredAudioLanguages.toTypedArray())
            .build()

        // Fires on every rendered first frame but saves only while the fallback start-sync flag is
        // set. The flag is cleared first, so there is one "start" save each time it is raised.
        player.addAnalyticsListener(object : AnalyticsListener {
            override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
                val pendingStartSync = attemptController._pendingFallbackStartSync
                if (!pendingStartSync.value) return
                pendingStartSync.value = false
                progressTracker.saveProgress(player, "start")
            }

            override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
                // Keeps the latest video input format on the session for sessionSnap and uiState.
                this@PlaybackFacade.session.latestVideoFormat = format
            }
        })

        // Runs before any media item is loaded or prepared.
        onPlayerCreated(player)

        // A placeholder URL leaves the player idle with no media item, and playWhenReady stays
        // untouched.
        if (!isAutoplayPlaceholder(session.autoplayUrl)) {
            loadStreamMediaItem(
                player,
                attemptController.context,
                attemptController.diagnosticReporter,
                session.autoplayUrl,
                session.launchState,
            )
            // The item's stream starts at the resume point its restore found (0 when none).
            attemptController._initialResumeAnchorMs.value.takeIf { it > 0 }?.let(player::seekTo)
            // The seek happens before prepare, so loading begins at the resume point; setting
            // playWhenReady then starts playback once the player is ready.
            player.prepare()
            player.playWhenReady = true
        }
        return player
    }

    /**
     * Reconciles which stream index in the stream groups corresponds to the currently-playing
     * configuration. Matches by transportUrl + url (exact), then by url alone, then by stream
     * key or URL torrent name. The launch state is only rewritten while cachedAttempt is
     * Pending or Succeeded.
     */
    private fun reconcileCachedStream() {
        // All three tiers search one list: every group's streams flattened in group order as
        // (addonUrl, stream) pairs, so an index counts across groups. Example: groups A[s1, s2]
        // and B[s3] put s3 at index 2.
        val l = session.launchState
        val playedGroups = l.streamGroups
        val currentTransport = l.transportUrl
        val currentStream = l.currentStream

        // Flatten initial state.
        val flatInitial = playedGroups.flatMap { g -> g.streams.map { g.addonUrl to it } }

        // Flatten post-fetch state.
        val flatPostFetch = l.streamGroups.flatMap { g -> g.streams.map { g.addonUrl to it } }

        // 1. Exact match: same transportUrl + same stream URL
        val exactIdx = flatPostFetch.indexOfFirst { (tu, s) ->
            tu == currentTransport && s.url == currentStream?.url
        }
        // The first tier with a hit sets currentStreamIndex and returns. When no tier matches, the
        // index keeps its previous value.
        if (exactIdx >= 0) {
            session.currentStreamIndex = exactIdx
            // The launch state is rewritten only when the pair at the matched index differs from
            // the current one. The new state goes to both _state and session.launchState.
            if (session.cachedAttempt == CachedAttempt.Pending || session.cachedAttempt == CachedAttempt.Succeeded) {
                val (matchedTu, matchedStream) = flatInitial[exactIdx]
                if (currentStream != matchedStream || currentTransport != matchedTu) {
                    val reconciled = l.copy(transportUrl = matchedTu, currentStream = matchedStream)
                    _state = reconciled
                    session.launchState = reconciled
                    AppLog.log("AutoplayDebug", "Reconciled cached stream → idx=$exactIdx filename=${streamKey(matchedStream)?.take(48)} addon=${matchedTu.take(60)}")
                }
            }
            return
        }

        // 2. Fuzzy match: same stream URL only
        val urlMatchIdx = flatPostFetch.indexOfFirst { (_, s) -> s.url == currentStream?.url }
        // Matches on url alone, whichever addon the stream came from.
        if (urlMatchIdx >= 0) {
            session.currentStreamIndex = urlMatchIdx
            if (session.cachedAttempt == CachedAttempt.Pending || session.cachedAttempt == CachedAttempt.Succeeded) {
                val (matchedTu, matchedStream) = flatInitial[urlMatchIdx]
                if (currentStream != matchedStream || currentTransport != matchedTu) {
                    val reconciled = l.copy(transportUrl = matchedTu, currentStream = matchedStream)
                    _state = reconciled
                    session.launchState = reconciled
                    AppLog.log("AutoplayDebug", "Reconciled cached stream → idx=$urlMatchIdx filename=${streamKey(matchedStream)?.take(48)} addon=${matchedTu.take(60)}")
                }
            }
            return
        }

        // 3. Filename/URL fallback — stream key match or torrent-name extraction
        val initStreamKey = currentStream?.let { streamKey(it) ?: urlTorrentName(it.url) }
        // The key is the stream key, or the URL's torrent name when there is no stream key. With
        // no current stream, or neither value available, there is no key and nothing is matched.
        if (initStreamKey != null) {
            // A candidate matches when either its stream key or its URL torrent name equals that
            // key.
            val fnIdx = flatPostFetch.indexOfFirst { (_, s) ->
                streamKey(s) == initStreamKey || urlTorrentName(s.url) == initStreamKey
            }
            if (fnIdx >= 0) {
                session.currentStreamIndex = fnIdx
                if (session.cachedAttempt == CachedAttempt.Pending || session.cachedAttempt == CachedAttempt.Succeeded) {
                    val (matchedTu, matchedStream) = flatInitial[fnIdx]
                    if (currentStream != matchedStream || currentTransport != matchedTu) {
                        val reconciled = l.copy(transportUrl = matchedTu, currentStream = matchedStream)
                        _state = reconciled
                        session.launchState = reconciled
                        AppLog.log("AutoplayDebug", "Reconciled cached stream → idx=$fnIdx filename=${streamKey(matchedStream)?.take(48)} addon=${matchedTu.take(60)}")
                    }
                }
            }
        }
    }

    // ── Long-running collectors ──────────────────────────────────────────────

    suspend fun run() {
        // coroutineScope suspends until every child ends, and cancelling run cancels all of them
        // together.
        coroutineScope {
            launch {
                // Reconciles whenever the pair of all streams and current stream changes;
                // distinctUntilChanged drops repeats of an equal pair.
                snapshotFlow {
                    val launchState = session.launchState
                    launchState.allStreams to launchState.currentStream
                }
                    .distinctUntilChanged()
                    .collect { reconcileCachedStream() }
            }
            launch { streamResolver.run() }
            launch { attemptController.run() }
            launch { progressTracker.run() }
            launch {
                // Mirrors ProgressTracker's play-when-ready and playback state into
                // AttemptController's own copies, writing only when the pair changes.
                combine(progressTracker.playerPlayWhenReady, progressTracker.playerPlaybackState) { playWhenReady, playbackState ->
                    playWhenReady to playbackState
                }
                    .distinctUntilChanged()
                    .collect { (playWhenReady, playbackState) ->
                        attemptController._playerPlayWhenReady.value = playWhenReady
                        attemptController._playerPlaybackState.value = playbackState
                    }
            }
            launch { episodeFlow.run() }
            launch { trackController.run() }
        }
    }

    /**
     * snapshotFlow emits a new value only when it differs from the last one by equals, so this
     * structural equality suppresses re-emission when the five fields are unchanged.
     */
    data class SessionSnap(
        val launchState: PlayerLaunchState,
        val currentTracks: Tracks,
        val latestVideoFormat: Format?,
        val latestDecoderMetadata: DecoderVideoMetadata?,
        val pendingAddonFetches: Int,
    )

    companion object {
        /**
         * Folds session state + the episode UI flows into a single [PlaybackUiState].
         *
         * Pure function — no ViewModel access, no repository calls.
         */
        private fun build(
            snap: SessionSnap,
            picker: PendingEpisodePicker?,
            isLoadingNextEpisode: Boolean,
            isLoadingPendingPicker: Boolean,
            episodeCredits: ScopedCreditsResponse?,
        ): PlaybackUiState {
            // With a picker present, the current stream, transport URL and manual picking are
            // blanked, stream groups and addon URLs narrow to the picker's target group, and
            // autoplay-pending is false whatever the fetch count.
            val s = snap.launchState
            val tracks = snap.currentTracks
            val vfmt = snap.latestVideoFormat
            val dm = snap.latestDecoderMetadata
            val pendingAddonFetchesLocal = snap.pendingAddonFetches

            val mContentId = s.contentId
            val mVideos = s.videos.orEmpty()
            val mContentType = s.contentType
            val mMetaPreview = s.metaPreview

            val af = tracks.selectedFormat(C.TRACK_TYPE_AUDIO)
            val stream = s.currentStream

            // Episode-picker overrides — while the picker is visible, show only the picker's
            // stream group and addon, and label the picker's episode.
            val displayAllStreams = s.allStreams
            val displayCurrentStream = if (picker != null) null else stream
            val displayTransportUrl = if (picker != null) null else s.transportUrl
            val displayStreamGroups = picker?.let { listOf(it.targetStreamGroup) } ?: s.streamGroups
            // Pending only with no picker and at least one addon fetch outstanding; for example, 2
            // fetches and no picker gives true.
            val displayAutoplayPending = picker == null && pendingAddonFetchesLocal > 0
            val displayCanManuallyPickStream = picker == null
            val displayAddonUrls = picker?.let { listOf(it.targetStreamGroup.addonUrl) } ?: s.addonUrls
            // Without a picker, the label names the video whose id equals the content id. A blank
            // formatted code becomes null.
            val displayNextEpisode = picker?.targetVideo
                ?: mVideos.find { it.id == mContentId }
            val displayNextEpisodeLabel = displayNextEpisode?.let { ep ->
                formatEpisodeCode(ep.season, ep.episode, ep.seasonRelativeEpisode)
            }?.ifBlank { null }
            val displayIsPickingPendingStream = picker != null

            // For a series episode, fill the preview with the current episode's metadata.
            val displayMetaPreview: MetaPreview? = when {
                // Only series previews change. The description uses a non-blank overview, else the
                // preview's own; the release date is used when present. Runtime becomes "42 min"
                // for 42, and is null when missing or not positive, rather than the preview's
                // value.
                mMetaPreview == null -> null
                mContentType == "series" -> {
                    val curEpisode = mVideos.find { it.id == mContentId }
                    if (curEpisode == null) mMetaPreview
                    else mMetaPreview.copy(
                        description = curEpisode.overview?.takeIf { it.isNotBlank() }
                            ?: mMetaPreview.description,
                        releaseInfo = curEpisode.released ?: mMetaPreview.releaseInfo,
                        runtime = curEpisode.runtime?.toInt()?.takeIf { it > 0 }?.let { "$it min" },
                    )
                }
                else -> mMetaPreview
            }

            // Arguments are positional, so their order must match PlaybackUiState's parameters.
            // The ready flag is true only when neither the next episode nor the pending picker is
            // loading. The library key is derived only when a content id exists, with an empty
            // type when none is set.
            return PlaybackUiState(
                s.subtitle,
                s.logo,
                s.itemName,
                vfmt,
                af,
                stream?.behaviorHints?.videoSize,
                dm,
                !isLoadingNextEpisode && !isLoadingPendingPicker,
                s.randomMode,
                displayAllStreams,
                displayCurrentStream,
                displayTransportUrl,
                displayStreamGroups,
                displayAutoplayPending,
                displayCanManuallyPickStream,
                displayAddonUrls.orEmpty(),
                s.addonNameByUrl.orEmpty(),
                s.preferredAutoplayAddonUrl,
                displayNextEpisodeLabel,
                displayIsPickingPendingStream,
                s.isTrailer,
                mContentType == "tv",
                s.creditsCast,
                s.creditsCrew,
                episodeCredits?.cast,
                episodeCredits?.crew,
                displayMetaPreview,
                mContentType == "series" && mVideos.isNotEmpty(),
                mVideos,
                s.contentId,
                mContentId?.let { resolveLibraryKey(it, mContentType ?: "", s.parentId) },
            )
        }
    }
}
