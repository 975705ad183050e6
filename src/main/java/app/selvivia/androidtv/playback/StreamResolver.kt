/*
 * Chooses the stream a player launch starts with in autoplay mode, and rebuilds the stream picker
 * list on request. run() collects retryCount and restarts runFanOut for each value. runFanOut
 * either refreshes the list or tries a fast path that plays the saved last stream's cached URL
 * when it is fresh and within the bitrate cap, then fetches from every stream addon through
 * RunFanOutCollector. commitFetchedDecision turns the fetched groups into one chosen index and
 * switches the session to it, and onCachedAttemptFailed falls back to it when the cached link
 * fails. All results go through PlaybackSession and the StateFlows below, which the UI observes.
 */
package app.selvivia.androidtv.playback

import app.selvivia.androidtv.R
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.AddOnError
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.extractBaseId
import app.selvivia.androidtv.domain.model.LastStream
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.stream.estimateMbps
import app.selvivia.androidtv.domain.stream.freshUrlOrNull
import app.selvivia.androidtv.domain.stream.parseRuntimeMinutes
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.domain.stremio.StreamBehaviorHints
import app.selvivia.androidtv.domain.stremio.StreamProxyHeaders
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.ui.player.AutoplaySelection
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import app.selvivia.androidtv.domain.stream.filterByBitrate
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.supervisorScope
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds autoplay and picker state for one PlaybackSession; settings, readiness and the bitrate cap
 * are read from live StateFlows each time they are needed.
 */
class StreamResolver(
    internal val session: PlaybackSession,
    private val attemptController: AttemptController,
    autoplayUrl: String?,
    internal val settings: StateFlow<ProfileSettings>,
    private val isSettingsReady: StateFlow<Boolean>,
    private val maxBitrateMbps: StateFlow<Int>,
    internal val libraryViewModel: PlayerLibraryViewModel,
    private val metaRepository: MetaRepository,
    internal val addonRepository: AddonRepository,
    private val backendClient: BackendHttpClient,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
) {
    /**
     * Set when content ids are missing, when the fan-out throws, or by onCachedAttemptFailed once
     * every fetch is done and nothing could be committed.
     */
    internal val _autoplayError = MutableStateFlow<AddOnError?>(null)
    val autoplayError: StateFlow<AddOnError?> = _autoplayError.asStateFlow()

    // Only show autoplay spinner when autoplayMode is on AND we have no instant playback URL.
    internal val _isAutoplayLoading =
        MutableStateFlow(
            session.launchState.autoplayMode && isAutoplayPlaceholder(autoplayUrl.orEmpty()),
        )
    val isAutoplayLoading: StateFlow<Boolean> = _isAutoplayLoading.asStateFlow()

    /**
     * Each new value restarts runFanOut; collectLatest cancels a run still in progress.
     */
    internal val retryCount = MutableStateFlow(0)
    /**
     * One-shot flag: the next runFanOut clears it and only calls refreshList, skipping autoplay
     * entirely.
     */
    var listOnly = false

    internal val _showInitialStreamPicker = MutableStateFlow(false)
    val showInitialStreamPicker: StateFlow<Boolean> = _showInitialStreamPicker.asStateFlow()

    internal val _initialPickerStream = MutableStateFlow<Stream?>(null)
    val initialPickerStream: StateFlow<Stream?> = _initialPickerStream.asStateFlow()

    internal val _initialPickerAddonUrl = MutableStateFlow<String?>(null)
    val initialPickerAddonUrl: StateFlow<String?> = _initialPickerAddonUrl.asStateFlow()

    /**
     * onCachedAttemptFailed reports an error only once this is true; until then a later commit may
     * still succeed.
     */
    internal val fetchDrained = MutableStateFlow(false)
    /**
     * Keeps commitFetchedDecision from switching twice: once true, later calls return true
     * straight away.
     */
    internal val fetchedDecisionCommitted = MutableStateFlow(false)
    /**
     * Addon URL that selectAutoplay favours after a saved-filename match.
     */
    val preferredAutoplayAddonUrl = MutableStateFlow<String?>(null)

    /**
     * Returns the first non-null of: the episode's own runtime (series only), fallbackMinutes, the
     * launch preview runtime, then the cached preview runtime for the base id. For a series
     * episode with runtime 42 the result is 42 whatever the fallback is.
     */
    internal suspend fun bitrateRuntimeMin(type: String, videoId: String, fallbackMinutes: Int?): Int? {
        val state = session.launchState
        val episodeRuntime =
            if (type == "series") {
                state.videos.orEmpty().find { it.id == videoId }?.runtime
            } else {
                null
            }
        return episodeRuntime
            ?: fallbackMinutes
            ?: parseRuntimeMinutes(state.metaPreview?.runtime)
            ?: parseRuntimeMinutes(metaRepository.getCachedPreview(type, extractBaseId(videoId))?.runtime)
    }

    /**
     * Only acts while autoplay is on and the URL is still a placeholder; otherwise the player
     * already has something to play.
     */
    private suspend fun runFanOut(attempt: Int) {
        if (listOnly) {
            listOnly = false
            refreshList()
            return
        }
        val launchState = session.launchState
        if (!launchState.autoplayMode || !isAutoplayPlaceholder(session.autoplayUrl)) return
        val type = launchState.contentType
        val id = launchState.contentId
        // Without type and id nothing can be fetched, so the error is shown and the spinner
        // stopped.
        if (type.isNullOrBlank() || id.isNullOrBlank()) {
            _autoplayError.value = AddOnError.AppError(R.string.player_error_missing_content)
            _isAutoplayLoading.value = false
            return
        }
        try {
            if (isAutoplayPlaceholder(session.autoplayUrl)) {
                // Suspends until settings have loaded, so autoplayFirstStream is not read from
                // defaults.
                isSettingsReady.first { it }
                val state = session.launchState
                val wantsAutoplay =
                    settings.value.autoplayFirstStream || state.cwAutoplay || state.forceAutoplay
                // The saved stream is looked up only when some autoplay source asks for it and the
                // picker is not forced.
                val saved =
                    if (wantsAutoplay && !state.forceStreamPicker) {
                        libraryViewModel.getSavedLastStream(id, type, state.parentId)
                    } else {
                        null
                    }
                // Reused only if the saved entry belongs to this exact id and freshUrlOrNull
                // returns a URL for it.
                val cachedUrl = saved?.takeIf { it.videoId == id }?.let { freshUrlOrNull(it) }
                val maxMbps = maxBitrateMbps.value
                // A cached link whose estimated bitrate exceeds the cap is left to the filtered fetch.
                val exceedsCap =
                    if (maxMbps < 102 && cachedUrl != null && saved != null) {
                        val videoSize = saved.videoSize
                        val runtime =
                            (if (type == "series") state.videos.orEmpty().find { it.id == id }?.runtime else null)
                                ?: parseRuntimeMinutes(state.metaPreview?.runtime)
                                ?: parseRuntimeMinutes(
                                    metaRepository.getCachedPreview(type, extractBaseId(id))?.runtime,
                                )
                        val mbps = estimateMbps(videoSize, runtime)
                        if (mbps != null && mbps > maxMbps) {
                            AppLog.w(
                                "AutoplayDebug",
                                "Fast path skipped: cached link ~${String.format("%.1f", mbps)}" +
                                    " Mbps exceeds cap $maxMbps Mbps (videoSize=$videoSize" +
                                    ", runtimeMin=$runtime) \u2014 deferring to filtered fetch",
                                null,
                            )
                            true
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                // Fast path: rebuilds a Stream from the saved hints, marks the cached attempt
                // Pending and hides the spinner. The fetch below still runs, so
                // commitFetchedDecision can recover if this link fails.
                if (saved != null && cachedUrl != null && !exceedsCap) {
                    // An empty header map yields no proxy headers instead of an empty
                    // StreamProxyHeaders.
                    val headers = saved.headers.takeIf { it.isNotEmpty() }
                    val hints =
                        StreamBehaviorHints(
                            bingeGroup = saved.bingeGroup,
                            filename = saved.filename,
                            videoSize = saved.videoSize,
                            proxyHeaders = headers?.let { StreamProxyHeaders(it) },
                        )
                    session.updateLaunchState(
                        state.copy(
                            url = cachedUrl,
                            currentStream = Stream(url = cachedUrl, behaviorHints = hints),
                        ),
                    )
                    session.updateCachedAttempt(CachedAttempt.Pending)
                    _isAutoplayLoading.value = false
                    AppLog.w("AutoplayDebug", "Fast path: playing cached url=${cachedUrl.take(80)}")
                    session.updateAutoplayUrl(cachedUrl)
                }
            }
            // Returns only after every child launched by the fetch has finished, so the finally
            // block sees the final pending count.
            coroutineScope {
                fetchAutoplayStreams(launchState, type, id)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val message = e.message
            _autoplayError.value =
                if (message != null && message.startsWith("HTTP ")) {
                    AddOnError.HttpError(message.removePrefix("HTTP ").toIntOrNull() ?: 0)
                } else {
                    AddOnError.NetworkError(message)
                }
        } finally {
            // The spinner stays on while addon fetches are still pending.
            if (session.pendingAddonFetches <= 0) {
                _isAutoplayLoading.value = false
            }
        }
    }

    /** Fans out again for every retry (each restart of the autoplay flow bumps [retryCount]). */
    suspend fun run() {
        // The initial value 0 starts the first run without any retry.
        retryCount.collectLatest { runFanOut(it) }
    }

    /** Fetches every stream addon (the preferred one first) and lets [RunFanOutCollector] decide. */
    private suspend fun CoroutineScope.fetchAutoplayStreams(launchState: PlayerLaunchState, type: String, id: String) {
        // Takes the current snapshot of enabled addons and keeps only those declaring a "stream"
        // resource.
        val addons = addonRepository.enabledAddons
            .map { enabled -> enabled.filter { it.resources.contains("stream") } }
            .first()
        val ordered = preferredFirst(settings.value.preferredAutoplayAddon, addons)
        // Names already known to the launch state win; displayName fills in the rest.
        val names = ordered.associate { it.url to (launchState.addonNameByUrl?.get(it.url) ?: AddonRepository.displayName(it)) }
        // Counts every addon as pending before any result arrives; results then count it down.
        session.updatePendingAddonFetches(ordered.size)
        // The cap is read once here, and the ordered URLs fix the order in which groups are kept.
        RunFanOutCollector(this@StreamResolver, ordered, names, type, id, maxBitrateMbps.value, null, ordered.map { it.url }).collect(this)
    }

    /** List-only fetch for [refreshList]: each addon's new streams join the groups in addon order. */
    private fun CoroutineScope.fetchAddonStreams(
        addons: List<Addon>,
        addonNames: Map<String, String>,
        type: String,
        id: String,
        seasonEpisode: Int?,
        seenStreamUrls: MutableSet<String>,
        addonOrder: List<String>,
        maxMbps: Int,
    ) {
        // Each finished addon lowers the pending count, clamped at zero, even when it returned no
        // group.
        launchStreamFanOut(this, addonRepository, addons, addonNames, type, id, seasonEpisode, {}) { outcome ->
            session.updatePendingAddonFetches((session.pendingAddonFetches - 1).coerceAtLeast(0))
            val raw = outcome.group ?: return@launchStreamFanOut
            // Drops streams whose URL an earlier addon already returned: add() is false for a seen
            // URL. If A and B both return X, B's copy is dropped. Streams without a URL are always
            // kept.
            val fresh = raw.copy(streams = raw.streams.filter { s -> s.url == null || seenStreamUrls.add(s.url) })
            // Bitrate filtering uses the same runtime chain as autoplay, with no fallback minutes.
            val group = if (maxMbps < 102) fresh.filterByBitrate(maxMbps, bitrateRuntimeMin(type, id, null)) else fresh
            val state = session.launchState
            // Groups keep addon order whatever order the responses arrive in.
            session.updateLaunchState(state.copy(streamGroups = insertInAddonOrder(state.streamGroups, group, addonOrder)))
        }
    }

    /** Fills in the runtime of [videoId] once the episode-runtime lookup answers. */
    internal suspend fun updateEpisodeRuntime(runtime: Deferred<Int?>, videoId: String) {
        // A null runtime changes nothing, and a video that already has a runtime is left as it is.
        val minutes = runtime.await() ?: return
        val state = session.launchState
        session.updateLaunchState(
            state.copy(videos = state.videos?.map { if (it.id == videoId && it.runtime == null) it.copy(runtime = minutes) else it }),
        )
    }

    /**
     * Clears the groups, records addon names and pending count, then fetches every stream addon.
     * supervisorScope keeps one failing addon from cancelling the others.
     */
    suspend fun refreshList() {
        val type = session.launchState.contentType
        val id = session.launchState.contentId
        if (type.isNullOrBlank() || id.isNullOrBlank()) return
        val addons =
            addonRepository.enabledAddons
                .map { enabled -> enabled.filter { it.resources.contains("stream") } }
                .first()
        val preferredUrl = settings.value.preferredAutoplayAddon
        val orderedAddons = preferredFirst(preferredUrl, addons)
        val addonOrder = orderedAddons.map { it.url }
        val addonNames = orderedAddons.associate { it.url to AddonRepository.displayName(it) }
        AppLog.w("StreamPicker", "Refresh: $type/$id addons=${orderedAddons.size}", null)
        session.updateLaunchState(
            session.launchState.copy(
                streamGroups = emptyList(),
                addonNameByUrl = addonNames,
            ),
        )
        session.updatePendingAddonFetches(orderedAddons.size)
        val maxMbps = maxBitrateMbps.value
        // Episode number of the video matching the content id, null for non-series content or an
        // unknown id.
        val seasonEpisode =
            session.launchState.videos.orEmpty()
                .find { it.id == id }
                ?.seasonRelativeEpisode
        val seenStreamUrls = mutableSetOf<String>()
        try {
            supervisorScope {
                fetchAddonStreams(
                    orderedAddons, addonNames, type, id, seasonEpisode,
                    seenStreamUrls, addonOrder, maxMbps,
                )
            }
        } catch (e: CancellationException) {
            // Cancelled fetches will never report, so the pending count is reset before
            // rethrowing.
            session.updatePendingAddonFetches(0)
            throw e
        }
    }

    suspend fun commitFetchedDecision(): Boolean {
        if (fetchedDecisionCommitted.value) return true
        val state = session.launchState
        val type = state.contentType ?: return false
        val id = state.contentId ?: return false
        // The saved last stream supplies the filename and binge group to match against.
        val parent = libraryViewModel.getSavedLastStream(id, type, state.parentId)
        // Indices into this flattened list, in group order, are what switchStream receives, so the
        // order must match the groups; they are read after the lookup, which suspends.
        val all =
            session.launchState.streamGroups.flatMap { group ->
                group.streams.map { stream -> group.addonUrl to stream }
            }
        val savedFilename = parent?.filename
        val savedBingeGroup = parent?.bingeGroup
        val preferredAddonUrl = preferredAutoplayAddonUrl.value

        // Gives null in place of indexOfFirst's -1.
        fun <T> List<T>.firstIdx(predicate: (T) -> Boolean): Int? =
            indexOfFirst(predicate).takeIf { it >= 0 }

        // Saved filename first, then preferred addon, then binge group, else the first stream.
        fun selectAutoplay(): AutoplaySelection? {
            // With no stream carrying a URL there is nothing to autoplay, so no selection is made.
            val first = all.firstIdx { it.second.url != null } ?: return null
            if (savedFilename != null) {
                if (preferredAddonUrl != null) {
                    all.firstIdx {
                        it.first == preferredAddonUrl && it.second.behaviorHints?.filename == savedFilename
                    }?.let { return AutoplaySelection("filename_preferred", it) }
                }
                // Example: saved "a.mkv" not found anywhere and preferred addon P owning entries 3
                // and 4 gives "preferred" at index 3.
                all.firstIdx { it.second.behaviorHints?.filename == savedFilename }
                    ?.let { return AutoplaySelection("filename", it) }
            }
            if (preferredAddonUrl != null) {
                if (savedBingeGroup != null) {
                    all.firstIdx {
                        it.first == preferredAddonUrl && it.second.behaviorHints?.bingeGroup == savedBingeGroup
                    }?.let { return AutoplaySelection("binge_preferred", it) }
                }
                all.firstIdx { it.first == preferredAddonUrl }
                    ?.let { return AutoplaySelection("preferred", it) }
            }
            if (savedBingeGroup != null) {
                all.firstIdx { it.second.behaviorHints?.bingeGroup == savedBingeGroup }
                    ?.let { return AutoplaySelection("binge", it) }
            }
            return AutoplaySelection("first", first)
        }

        val decision = selectAutoplay() ?: return false
        val (matchType, idx) = decision
        val (addonUrl, stream) = all[idx]
        // A selected stream without a URL commits nothing and returns false.
        val url = stream.url ?: return false
        // Set before the switch so any later call returns true instead of switching again.
        fetchedDecisionCommitted.value = true
        AppLog.w(
            "AutoplayDebug",
            "Commit fetched: idx=$idx match=$matchType" +
                " saved=${
                    parent?.let {
                        "${it.filename?.take(48)}|bg=${it.bingeGroup != null}"
                    } ?: "none"
                }" +
                " preferred=${preferredAutoplayAddonUrl.value != null}" +
                " entries=${all.size} url=${url.take(80)}",
            null,
        )
        session.switchStream(idx)
        // Lets the attempt controller reset its per-stream state for the new index.
        attemptController.onStreamSwitch()
        // After a failed cached attempt, suppress the retry overlay for filename-matched picks.
        if (session.cachedAttempt == CachedAttempt.Failed) {
            attemptController._suppressRetryOverlayForCachedRecovery.value =
                matchType.startsWith("filename")
        }
        session.updateLaunchState(
            session.launchState.copy(url = url, currentStream = stream, addonUrl = addonUrl),
        )
        session.updateAutoplayUrl(url)
        _isAutoplayLoading.value = false
        return true
    }

    /**
     * Shows the spinner while trying to commit a fetched stream in place of the failed cached one.
     * If nothing commits and fetching is done, the error tells apart streams that exist but none
     * usable from no groups at all; otherwise the spinner stays until a later commit.
     */
    suspend fun onCachedAttemptFailed() {
        _isAutoplayLoading.value = true
        val committed = commitFetchedDecision()
        if (!committed && fetchDrained.value) {
            val hasGroups = session.launchState.streamGroups.isNotEmpty()
            val msg =
                if (hasGroups) {
                    R.string.player_error_no_streams
                } else {
                    R.string.player_error_all_fetches_failed
                }
            _autoplayError.value = AddOnError.AppError(msg)
            _isAutoplayLoading.value = false
        }
    }
}

/** [addons] with the one at [preferredUrl] moved to the front; the rest keep their order. */
internal fun preferredFirst(preferredUrl: String?, addons: List<Addon>): List<Addon> {
    // Example: [A, B, C] with C preferred gives [C, A, B]. A null or unknown URL returns the list
    // unchanged, and removal is by identity, so only that one instance moves.
    val preferred = addons.firstOrNull { it.url == preferredUrl } ?: return addons
    return listOf(preferred) + addons.filter { it !== preferred }
}
