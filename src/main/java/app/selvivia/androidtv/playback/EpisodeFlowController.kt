package app.selvivia.androidtv.playback

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.ScopedCreditsRepository
import app.selvivia.androidtv.data.SkipIntroRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.LastStream
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.SkipSegment
import app.selvivia.androidtv.domain.model.SkipSegmentType
import app.selvivia.androidtv.domain.stream.buildLastStream
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.network.DiagnosticReporter
import app.selvivia.androidtv.network.ScopedCreditsResponse
import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.utils.AppLog

import app.selvivia.androidtv.domain.model.findNextAvailableEpisode
import app.selvivia.androidtv.domain.model.parseEpisodeId
import kotlinx.coroutines.flow.first

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class EpisodeFlowController(
    val session: PlaybackSession,
    val attemptController: AttemptController,
    private val streamResolver: StreamResolver,
    private val trackController: TrackController,
    private val progressTracker: ProgressTracker,
    private val libraryViewModel: PlayerLibraryViewModel,
    private val addonRepository: AddonRepository,
    internal val skipIntroRepository: SkipIntroRepository,
    private val scopedCreditsRepository: ScopedCreditsRepository,
    internal val userSettingsRepository: UserSettingsRepositoryImpl,
    internal val settings: StateFlow<ProfileSettings>,
    internal val pendingLoadLog: AtomicBoolean,
    private val context: Context,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope,
) : ProgressSaveInputs {

    // Inputs the next video is derived from; a change in any of them
    // triggers a recompute in getNextVideo().
    data class NextVideoKey(
        val type: String?,
        val id: String?,
        val videos: List<Video>,
        val randomMode: Boolean,
        val randomHistory: Set<String>,
    )

    // Inputs of the skip-prompt position watch.
    private data class SkipWatch(
        val player: ExoPlayer,
        val contentId: String,
        val segments: List<SkipSegment>,
        val dismissedStart: Long?,
    )

    // Inputs of one run of the next-episode popup detection loop.
    data class PopupKey(
        val contentId: String,
        val segments: List<SkipSegment>,
        val popupDuration: Int,
        val player: ExoPlayer,
    )

    private var nextVideoKey: NextVideoKey? = null
    private var nextVideoValue: Video? = null

    // Content ids already played in random mode, seeded with the current one.
    private var randomHistory: Set<String> by mutableStateOf(
        session.launchState.contentId.let { contentId ->
            if (contentId != null) setOf(contentId) else emptySet()
        },
    )

    internal val _isLoadingNextEpisode = MutableStateFlow(false)
    val isLoadingNextEpisode = _isLoadingNextEpisode.asStateFlow()
    internal val _showNextEpisodeError = MutableStateFlow(false)
    val showNextEpisodeError = _showNextEpisodeError.asStateFlow()
    private val _prefetchedNext = MutableStateFlow<PrefetchedNextEpisode?>(null)

    // ── Skip segments ──
    val skipSegments = KeyedValue<String?, List<SkipSegment>>(emptyList())

    // ── Episode credits ──
    private val _episodeCredits = MutableStateFlow<ScopedCreditsResponse?>(null)
    val episodeCredits = _episodeCredits.asStateFlow()

    // ── Auto-play countdown popup ──
    internal val _showNextVideoPopup = KeyedValue<String?, Boolean>(false)
    internal val popupDismissedForEpisode = KeyedValue<String?, Boolean>(false)
    private val _countdownSeconds = KeyedValue<String?, Int>(0)

    // Countdown value at the moment the popup appeared; stays fixed
    // while `_countdownSeconds` ticks down.
    private val _initialCountdown = KeyedValue<String?, Int>(0)

    // Consecutive auto-advances, compared against the still-watching
    // threshold when the popup fires.
    internal val consecutiveAutoAdvanceCount = MutableStateFlow(0)

    // True when the current popup should end in the still-watching
    // prompt instead of auto-advancing.
    internal val _stillWatchingPromptActive = KeyedValue<String?, Boolean>(false)

    // Skip segment the playback position is currently inside, if any.
    internal val _activeSkipSegment = KeyedValue<String?, SkipSegment?>(null)

    // Start of the skip segment the user dismissed for the current content.
    internal val skipSegmentDismissed = KeyedValue<String?, Long?>(null)

    // ── Controls visibility ──
    val controlsVisible = MutableStateFlow(false)

    // ── Episode switch loading ──
    private val _isLoadingEpisodeSwitch = MutableStateFlow(false)

    // ── Pending stream picker (show loading then picker for episode selection) ──
    internal val _pendingEpisodePicker = MutableStateFlow<PendingEpisodePicker?>(null)
    val pendingEpisodePicker = _pendingEpisodePicker.asStateFlow()
    private val _isLoadingPendingPicker = MutableStateFlow(false)
    val isLoadingPendingPicker = _isLoadingPendingPicker.asStateFlow()

    // One-shot exit signals for the screen to act on. Buffered so that
    // sending never suspends and distinct events are not conflated.
    internal val _exits = Channel<PlaybackExit>(Channel.BUFFERED)
    val exits = _exits.receiveAsFlow()

    val showNextVideoPopup: Flow<Boolean>
    val countdownSeconds: Flow<Int>
    val initialCountdown: Flow<Int>
    val stillWatchingPromptActive: Flow<Boolean>
    val activeSkipSegment: Flow<SkipSegment?>

    init {
        // All content-scoped values follow the same content key flow.
        val contentKeyFlow = snapshotFlow { contentKey() }
        showNextVideoPopup = _showNextVideoPopup.observe(contentKeyFlow)
        countdownSeconds = _countdownSeconds.observe(contentKeyFlow)
        initialCountdown = _initialCountdown.observe(contentKeyFlow)
        stillWatchingPromptActive = _stillWatchingPromptActive.observe(contentKeyFlow)
        activeSkipSegment = _activeSkipSegment.observe(contentKeyFlow)

        // The tracker reads nextEpisodeLastStream() and thresholdCeilingSec() through
        // ProgressSaveInputs.
        progressTracker.saveInputs = this
    }

    // Polls the player every 500 ms and shows the next-episode popup once
    // playback reaches the earliest outro segment or, when there is none,
    // the last `popupDuration` seconds of the episode.
    internal suspend fun detectNextEpisodePopup(key: PopupKey) {
        val player = key.player
        val contentId = key.contentId
        // With no next video, or popupDuration 0, the popup is never shown for this key.
        if (getNextVideo() == null || key.popupDuration == 0) return

        val earliestOutroStartMs = key.segments
            .filter { it.type == SkipSegmentType.OUTRO }
            .minOfOrNull { it.startMs }

        while (currentCoroutineContext().isActive) {
            // The first check happens 500 ms after the loop starts.
            delay(500)
            // A non-positive duration means the length is not known yet, so the tick is skipped.
            if (player.duration <= 0L) continue

            val posMs = player.currentPosition
            val remainingMs = player.duration - posMs
            // popupDuration is in seconds. For example, 10 gives 10,000 ms.
            val popupDelayMs = key.popupDuration * 1000L

            // Trigger condition: if we have an outro segment, fire when
            // posMs crosses its start. Otherwise fire inside the last
            // popupDuration seconds.
            val fireByOutroSegment = earliestOutroStartMs != null &&
                posMs >= earliestOutroStartMs &&
                remainingMs > 0
            // The window is 1 ms up to popupDuration seconds before the end. For popupDuration 10
            // that is 1..10,000 ms. With 0 ms remaining it never fires.
            val fireByFallback = earliestOutroStartMs == null &&
                remainingMs in 1..popupDelayMs
            // A seek back before the outro start, or out of the final window, re-arms the popup
            // unless the user dismissed it.
            val resetNeeded = when {
                earliestOutroStartMs != null -> posMs < earliestOutroStartMs
                else -> remainingMs > popupDelayMs
            }

            val shouldFire = fireByOutroSegment || fireByFallback

            if (shouldFire && !_showNextVideoPopup.get(contentId) && !popupDismissedForEpisode.get(contentId) && !_isLoadingNextEpisode.value) {
                // Starts from the whole seconds left, at least 1. For example, 7,400 ms remaining
                // gives 7, and 400 ms gives 1.
                val initialSeconds = (remainingMs / 1000).toInt().coerceAtLeast(1)
                _countdownSeconds.set(contentId, initialSeconds)
                _initialCountdown.set(contentId, initialSeconds)

                // ── Still-watching check ──
                // The prompt engages when binge watching is on and this
                // advance would reach the configured threshold.
                val bingeOn = settings.value.bingeWatching
                val threshold = settings.value.stillWatchingThreshold
                val newCount = consecutiveAutoAdvanceCount.value + 1
                // A threshold of 0 disables the prompt. With threshold 3 and two prior
                // auto-advances, newCount is 3 and the prompt engages. The count itself is only
                // changed in handleNextEpisode.
                val promptEngaged = bingeOn && threshold > 0 && newCount >= threshold
                _stillWatchingPromptActive.set(contentId, promptEngaged)
                _showNextVideoPopup.set(contentId, true)
            }
            // Re-arm if user seeks back into the episode
            if (resetNeeded && _showNextVideoPopup.get(contentId) && !popupDismissedForEpisode.get(contentId)) {
                _showNextVideoPopup.set(contentId, false)
                // Setting the countdown to 0 also ends the runCountdown loop, whose condition
                // requires a positive value.
                _countdownSeconds.set(contentId, 0)
            }
            // Hide popup if a transition is already in progress (but preserve dismissed state)
            if (_isLoadingNextEpisode.value && _showNextVideoPopup.get(contentId)) {
                _showNextVideoPopup.set(contentId, false)
            }
        }
    }

    /**
     * Near the end of the current episode, fetches the next episode's
     * streams from the current addon and stashes a direct-playable pick
     * (preferring the current stream's bingeGroup) in [_prefetchedNext].
     */
    internal suspend fun prefetchNextEpisode(player: ExoPlayer) {
        // Cleared first so that nextEpisodeLastStream() never returns a pick from an earlier run
        // while this one waits, fails or finds nothing.
        _prefetchedNext.value = null

        val launchState = session.launchState
        val contentType = launchState.contentType
        val streamGroups = launchState.streamGroups

        // Only series episodes with a known next episode are prefetched.
        if (launchState.isTrailer || contentType != "series") return
        val nextVideo = getNextVideo() ?: return
        val nextVideoId = nextVideo.id ?: return

        // Addon to fetch from: the one that served the current stream,
        // then the first stream group, then the launch transport URL.
        val currentStream = launchState.currentStream
        // A blank transport URL counts as absent. With no addon found, nothing is prefetched.
        val addonUrl: String = findAddonUrlForStreamUrl(currentStream?.url, streamGroups)
            ?: streamGroups.firstOrNull()?.addonUrl
            ?: launchState.transportUrl?.takeIf { it.isNotBlank() }
            ?: return

        // ── Wait until we're deep enough into THIS episode ──
        // The threshold is the watchedPercent mark, capped by the earliest
        // outro segment start; the fetch starts 60 s before it.
        while (currentCoroutineContext().isActive) {
            val dur = player.duration
            if (player.playbackState != Player.STATE_READY || dur <= 0L) {
                // Poll until the player is ready and the duration is known.
                delay(1000)
                continue
            }
            val watchedPercentMs = (settings.value.watchedPercent / 100f * dur).toLong()
            val earliestOutroStartMs = outroStartMs()
            // The fetch point is the earlier of the watchedPercent mark and the outro start, minus
            // 60 s. For example, with a 2,400,000 ms episode, watchedPercent 90 and an outro at
            // 2,100,000 ms, the target is 2,040,000 ms; at position 1,000,000 ms the delta is
            // 1,040,000 ms.
            val deltaToFire = minOf(watchedPercentMs, earliestOutroStartMs ?: Long.MAX_VALUE) -
                60_000L - player.currentPosition
            if (deltaToFire > 0L) {
                // The sleep is clamped to 500 ms to 15 s, so the target is re-evaluated at least
                // every 15 s. This picks up seeks and skip segments that arrive later. In the
                // example above it sleeps 15 s and checks again.
                delay(deltaToFire.coerceIn(500L, 15_000L))
                continue
            }
            // Within the 60s window → fetch now.
            break
        }

        // curr ep bingeGroup — find the matching stream in the next ep's
        // result. Without one, we just grab the first direct-playable stream.
        val currentBingeGroup = launchState.currentStream?.behaviorHints?.bingeGroup

        // A failed fetch becomes an empty list and ends in the "No usable stream" log.
        val freshCatalog = addonRepository.fetchStreams(
            addonUrl,
            contentType,
            nextVideoId,
            emptyMap(),
            nextVideo.seasonRelativeEpisode,
        ).getOrNull()?.streams.orEmpty()

        // A stream from the current bingeGroup is preferred. If none in the group is
        // direct-playable, the first direct-playable stream of any group is used.
        val pickedStream = currentBingeGroup
            ?.let { group ->
                freshCatalog.firstOrNull { stream ->
                    stream.behaviorHints?.bingeGroup == group && stream.isDirectPlayable()
                }
            }
            ?: freshCatalog.firstOrNull { it.isDirectPlayable() }

        if (pickedStream != null && pickedStream.isDirectPlayable()) {
            _prefetchedNext.value = PrefetchedNextEpisode(
                nextVideoId,
                pickedStream,
                freshCatalog,
                addonUrl,
            )
            AppLog.w(
                "NextEpPrefetch",
                "Stashed ${pickedStream.behaviorHints?.filename ?: pickedStream.name} for $nextVideoId (${freshCatalog.size} streams)",
                null,
            )
        } else {
            AppLog.w(
                "NextEpPrefetch",
                "No usable stream for $nextVideoId (fetched ${freshCatalog.size})",
                null,
            )
        }
    }

    /**
     * Counts down once a second while the popup is visible. At zero, with
     * binge watching on, it hides the popup and either emits
     * [PlaybackExit.StillWatchingLapsed] when the still-watching prompt is
     * active or advances to the next episode.
     */
    internal suspend fun runCountdown(contentId: String, isAutoplayOn: Boolean) {
        if (!isAutoplayOn) return
        while (_countdownSeconds.get(contentId) > 0
            && _showNextVideoPopup.get(contentId)
            && !_isLoadingNextEpisode.value
        ) {
            delay(1000)
            // Rechecked after every one-second wait. A hidden popup or a transition in progress
            // stops the countdown without advancing.
            if (!_showNextVideoPopup.get(contentId) || _isLoadingNextEpisode.value) return
            // The countdown holds while the still-watching prompt is
            // active and the controls overlay is open.
            if (!_stillWatchingPromptActive.get(contentId) || !controlsVisible.value) {
                _countdownSeconds.set(contentId, _countdownSeconds.get(contentId) - 1)
            }
        }
        // Don't auto-advance while a transition loading screen is visible
        if (_showNextVideoPopup.get(contentId) && settings.value.bingeWatching && !_isLoadingNextEpisode.value) {
            _showNextVideoPopup.set(contentId, false)
            // When the prompt is active, the countdown ends in the exit signal and does not
            // advance. The streak is left unchanged.
            if (_stillWatchingPromptActive.get(contentId)) {
                _exits.trySend(PlaybackExit.StillWatchingLapsed)
                return
            }
            handleNextEpisode(true)
        }
    }

    private fun switchToStreamIndex(index: Int) {
        session.switchStream(index)
        attemptController.onStreamSwitch()
    }

    /**
     * Runs while the player screen is up: loads the skip segments of each episode, prefetches the
     * next episode near the end, shows the next-episode popup, counts it down and decides what
     * the end of playback does.
     */
    suspend fun run() = coroutineScope {
        val players = session.player.filterNotNull()
        val contentKeys = snapshotFlow { contentKey() }
        launch {
            snapshotFlow { session.launchState.let { Triple(it.contentId, it.contentType, it.contentType == "series") } }
                .distinctUntilChanged()
                .collectLatest { collectSkipSegments(it) }
        }
        launch {
            // The skip prompt follows the position: the segment it is inside, unless that segment
            // was dismissed or skip prompts are off.
            combine(players, contentKeys.filterNotNull(), skipSegments.observe(contentKeys), skipSegmentDismissed.observe(contentKeys), settings.map { it.skipIntroEnabled }) { player, id, segments, dismissedStart, enabled ->
                SkipWatch(player, id, if (enabled) segments else emptyList(), dismissedStart)
            }.distinctUntilChanged().collectLatest { watch ->
                while (currentCoroutineContext().isActive) {
                    val pos = watch.player.currentPosition
                    val segment = watch.segments.firstOrNull { pos >= it.startMs && pos < it.endMs && it.startMs != watch.dismissedStart }
                    if (_activeSkipSegment.get(watch.contentId) != segment) _activeSkipSegment.set(watch.contentId, segment)
                    delay(500)
                }
            }
        }
        launch {
            @Suppress("UNCHECKED_CAST")
            val episode = snapshotFlow { EpisodeFlowControllerLambda(this@EpisodeFlowController, 1)() as Triple<String?, String?, String?> }
            combine(players, episode, skipSegments.observe(contentKeys)) { player, triple, _ ->
                PlayerSettingsCombiner(this@EpisodeFlowController).prefetchKey(player, triple, null)
            }.distinctUntilChanged().collectLatest { EpisodeFlowControllerRunLambda(this@EpisodeFlowController, 0)(it) }
        }
        launch {
            combine(players, contentKeys.filterNotNull(), settings.map { it.nextVideoPopupDuration }, skipSegments.observe(contentKeys)) { player, id, duration, segments ->
                EpisodeFlowPopupKeyFactory(this@EpisodeFlowController).invoke(player, id, duration, segments to Unit)
            }.distinctUntilChanged().collectLatest { EpisodeFlowControllerRunLambda(this@EpisodeFlowController, 1)(it) }
        }
        launch {
            combine(contentKeys, showNextVideoPopup) { id, shown -> id to shown }
                .distinctUntilChanged()
                .collectLatest { (id, shown) ->
                    if (id != null && shown) EpisodeFlowControllerRunLambda(this@EpisodeFlowController, 2)(id to settings.value.bingeWatching)
                }
        }
        launch {
            val endKeys = combine(players, snapshotFlow { getNextVideo() }, settings.map { it.bingeWatching to it.nextVideoPopupDuration }, contentKeys) { player, next, gate, id ->
                EpisodeFlowRunEndKey().invoke(player, next, gate, id)
            }
            combine(endKeys, popupDismissedForEpisode.observe(contentKeys)) { key, _ -> key to popupDismissedForEpisode.get(key.contentId) }
                .distinctUntilChanged().collectLatest { (key, dismissed) ->
                // At the end: the next episode with binge watching on, the dismissed-popup exit
                // when the viewer closed the popup, and the plain exit otherwise.
                val variant = when {
                    key.nextVideo == null -> 1
                    dismissed -> 2
                    key.bingeWatching -> 0
                    else -> 1
                }
                val listener = EpisodePlaybackListener(Ref.BooleanRef(), this@EpisodeFlowController, variant)
                key.player.addListener(listener)
                try {
                    awaitCancellation()
                } finally {
                    key.player.removeListener(listener)
                }
            }
        }
    }

    /**
     * Last inn skip-segmenter for denne episoden. Tilbyr kun skip-intro for
     * IMDb-ID-baserte ("tt") serie-episoder, og bare når en device-token finnes.
     * Clear først på episode-bytte så forrige episodes liste ikke vises.
     */
    internal suspend fun collectSkipSegments(params: Triple<String?, String?, Boolean>) {
        val (videoId, type, isSeriesEpisode) = params
        // This runs before every early return, so each skipped case leaves an empty list for this
        // videoId (a null key when videoId is null).
        skipSegments.set(videoId, emptyList())

        if (!isSeriesEpisode || type != "series" || videoId == null) return
        // An id that parseEpisodeId cannot read ends the call quietly, and the entry stays empty.
        val ep = parseEpisodeId(videoId) ?: return
        if (!ep.baseId.startsWith("tt")) return

        // first() reads the current token once instead of collecting; with no token the empty list
        // stays.
        val token = userSettingsRepository.deviceToken.first() ?: return

        skipSegments.set(
            videoId,
            skipIntroRepository.getSegments(token, ep.baseId, ep.season, ep.episode),
        )
    }

    // ── Content key + next video ──
    fun contentKey(): String? = session.launchState.contentId

    fun getNextVideo(): Video? {
        // Recomputed only when one of the key's inputs changes.
        val launchState = session.launchState
        val key = NextVideoKey(
            type = launchState.contentType,
            id = launchState.contentId,
            videos = launchState.videos.orEmpty(),
            randomMode = launchState.randomMode,
            randomHistory = randomHistory,
        )
        // NextVideoKey is a data class, so the key compares the video list by content. Each
        // advance changes randomHistory and forces a recompute.
        if (key != nextVideoKey) {
            nextVideoKey = key
            val contentId = launchState.contentId
            val videos = launchState.videos.orEmpty()
            val history = randomHistory
            // Non-series content has no next video, so neither the popup nor the prefetch runs.
            nextVideoValue = if (launchState.contentType != "series") {
                null
            } else if (launchState.randomMode) {
                // If the pick that honours the history returns null, it is retried with an empty
                // history.
                pickRandomEpisode(
                    videos,
                    history,
                    contentId,
                ) ?: pickRandomEpisode(
                    videos,
                    emptySet(),
                    contentId,
                )
            } else {
                findNextAvailableEpisode(
                    videos,
                    contentId,
                )
            }
        }
        return nextVideoValue
    }

    // ── Next episode ──
    fun handleNextEpisode(isAutoAdvance: Boolean) {
        val nextVideo = getNextVideo() ?: return
        // Ignored while a transition is already loading.
        if (_isLoadingNextEpisode.value) return

        val player = session.player.value ?: return
        // Paused before the coroutine starts, so playback stops while the next stream is resolved.
        player.pause()

        scope.launch {
            _isLoadingNextEpisode.value = true
            _showNextEpisodeError.value = false
            try {
                // An auto-advance increments the streak and a manual advance resets it to 0. Three
                // auto-advances in a row leave it at 3, which the popup then compares with the
                // still-watching threshold.
                consecutiveAutoAdvanceCount.value =
                    if (isAutoAdvance) consecutiveAutoAdvanceCount.value + 1 else 0
                val nextVideoId = nextVideo.id
                // A missing id shows the error and leaves the random history unchanged.
                if (nextVideoId == null) {
                    _showNextEpisodeError.value = true
                    return@launch
                }
                // Added to the history before the restart. The NextVideoKey then differs and the
                // next random pick is computed against the updated history.
                randomHistory = randomHistory + nextVideoId
                restartAutoplayFlow(nextVideoId, null)
            } finally {
                // Cleared even on cancellation or the null-id path. restartAutoplayFlow returns
                // synchronously, so this clears as soon as the restart has been set up.
                _isLoadingNextEpisode.value = false
            }
        }
    }

    // ── Next episode stream ──
    override fun nextEpisodeLastStream(): LastStream? {
        // Null until a prefetch has stashed a stream for the next episode.
        return _prefetchedNext.value?.let { prefetched ->
            buildLastStream(
                prefetched.stream,
                prefetched.nextVideoId,
                true,
            )
        }
    }

    /**
     * Whole seconds, truncated. For example, an outro at 95,999 ms gives 95.
     */
    override fun thresholdCeilingSec(): Long? = outroStartMs()?.let { it / 1000L }

    /**
     * Earliest OUTRO segment start in the current content's skip
     * segments, or null if there is none.
     */
    fun outroStartMs(): Long? {
        val currentSegments = skipSegments.get(contentKey())
        return currentSegments
            .filter { it.type == SkipSegmentType.OUTRO }
            .minOfOrNull { it.startMs }
    }

    // ── Autoplay restart ──
    fun restartAutoplayFlow(targetContentId: String, subtitle: String?) {
        val launchState = session.launchState
        val player = session.player.value ?: return
        AppLog.w("PlayerDebug", "Restarting autoplay fan-out for $targetContentId", null)

        // Save final progress before tearing down the player.
        progressTracker.saveProgress(player, saveType = "stop")
        // Stop the old episode while the autoplay flow resolves the new stream.
        player.stop()
        player.clearMediaItems()

        // Swap in the autoplay sentinel so the resolver fetches streams
        // for the target content.
        val restarted = launchState.copy(
            url = "_autoplay_",
            subtitle = subtitle ?: launchState.subtitle,
            contentId = targetContentId,
            streamGroups = emptyList(),
        )
        _state = restarted
        session.launchState = restarted

        // Reset the resolver's autoplay state.
        streamResolver._autoplayError.value = null
        streamResolver._isAutoplayLoading.value = true
        streamResolver.fetchedDecisionCommitted.value = false
        streamResolver.fetchDrained.value = false
        streamResolver.session.updateCachedAttempt(null)
        streamResolver._showInitialStreamPicker.value = false
        streamResolver._initialPickerStream.value = null
        streamResolver._initialPickerAddonUrl.value = null
        streamResolver.session.updatePendingAddonFetches(0)

        // Reset the attempt controller's error and retry state.
        attemptController._noCompatibleStreams.value = false
        attemptController._unsupportedVideoDetected.value = false
        attemptController._playbackErrorDetected.value = false
        attemptController._stuckPlaybackDetected.value = false
        attemptController._isRetryingStreams.value = false
        attemptController._isRetryingPlaybackError.value = false
        attemptController._isRetryingStuckPlayback.value = false
        attemptController._pendingFallbackStartSync.value = false
        attemptController._errorLine1.value = null
        attemptController._errorLine2.value = null
        attemptController._lastErrorStreamIndex.value = -1
        attemptController._hasReachedReady.value = false
        attemptController._hasRetriedCurrentStream.value = false
        attemptController._fallbackResumePositionMs.value = 0L
        attemptController._ddRecoveryResumeMs.value = 0L
        attemptController._streamStartPositionMs.value = 0L
        attemptController._initialResumeAnchorMs.value = 0L
        attemptController._episodeArrivedViaSwap.value = false

        trackController.clearSubtitles()
        // The new content starts from the first stream.
        switchToStreamIndex(0)

        // Re-allow resuming the position for the refetched content.
        progressTracker._hasResumedPosition.value = false
        session.updateAutoplayUrl("_autoplay_")
        // Incremented on every restart, so two restarts for the same target still produce
        // different values.
        streamResolver.retryCount.value++
    }

    // Pauses playback and loads the streams of [video] for the pending
    // episode stream picker.
    fun showStreamPickerForEpisode(video: Video) {
        val videoId = video.id ?: return
        // Only one pending picker at a time. Requests are ignored while one is loading or shown.
        if (_isLoadingPendingPicker.value || _pendingEpisodePicker.value != null) return
        val launchState = session.launchState
        // Picking the episode that is already playing does nothing.
        if (videoId == launchState.contentId) return

        val contentType = launchState.contentType ?: return

        // Addon to fetch from: the one that served the current stream,
        // then the first stream group, then the launch transport URL.
        val streamGroups = launchState.streamGroups
        val addonUrl: String = findAddonUrlForStreamUrl(launchState.currentStream?.url, streamGroups)
            ?: streamGroups.firstOrNull()?.addonUrl
            ?: launchState.transportUrl?.takeIf { it.isNotBlank() }
            ?: return

        val player = session.player.value ?: return
        // Captured before pause(), so an empty result can resume only if playback was running.
        // When streams are found, the player stays paused for the picker.
        val playWhenReady = player.playWhenReady
        progressTracker.saveProgress(player, saveType = "stop")
        player.pause()
        _isLoadingPendingPicker.value = true

        scope.launch {
            try {
                val streams = addonRepository.fetchStreams(
                    addonUrl,
                    contentType,
                    videoId,
                    emptyMap(),
                    video.seasonRelativeEpisode,
                ).getOrNull()?.streams.orEmpty()
                // A failed fetch also yields an empty list and takes the resume path.
                if (streams.isNotEmpty()) {
                    val addonName = launchState.addonNameByUrl?.get(addonUrl) ?: AddonRepository.displayNameFromUrl(addonUrl)
                    _pendingEpisodePicker.value = PendingEpisodePicker(
                        targetVideo = video,
                        targetStreamGroup = AddonStreamGroup(addonUrl, addonName, streams),
                        wasPlaying = playWhenReady,
                    )
                } else if (playWhenReady) {
                    player.play()
                }
            } finally {
                _isLoadingPendingPicker.value = false
            }
        }
    }
}
