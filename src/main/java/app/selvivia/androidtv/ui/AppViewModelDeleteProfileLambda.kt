/*
 * Suspend helpers that each act on a view model, controller or Compose state passed in as a
 * parameter, covering device registration and sync, playback restores, screen loading and focus
 * timing. Methods that touch shared state write straight into the caller's objects, such as
 * `_deviceState`, `_uiState` and `MutableState` holders, so their effects appear in the UI with no
 * return value. Several helpers use short delays or waits on scroll state so that quick focus
 * changes cancel earlier work before it commits. The only calls between methods are the two
 * collectors, which run their matching focus helpers inside `collectLatest`.
 */
package app.selvivia.androidtv.ui

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.datastore.preferences.core.edit
import androidx.media3.common.C
import androidx.media3.common.Tracks
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.data.SyncResult
import app.selvivia.androidtv.data.userSettingsDataStore
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.DefaultAddonEntry
import app.selvivia.androidtv.network.DeviceRegisterRequest
import app.selvivia.androidtv.network.MANIFEST_PATH_SUFFIXES
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.network.RegistrationProbe
import app.selvivia.androidtv.network.cache
import app.selvivia.androidtv.network.headContentLength
import app.selvivia.androidtv.playback.TrackController
import app.selvivia.androidtv.ui.components.HeroCommitGate
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.player.SubtitleViewModel
import app.selvivia.androidtv.ui.player.VideoScaleMode
import app.selvivia.androidtv.ui.player.selectAudioTrack
import app.selvivia.androidtv.ui.screens.board.BoardUiState
import app.selvivia.androidtv.ui.screens.board.BoardViewModel
import app.selvivia.androidtv.ui.screens.board.resolveWindowMeta
import app.selvivia.androidtv.ui.screens.grid.GridScreenSource
import app.selvivia.androidtv.ui.screens.grid.GridScreenViewModel
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsViewModel
import app.selvivia.androidtv.ui.screens.hub.TV_GENRE_ALIASES
import app.selvivia.androidtv.ui.screens.hub.hubItemLabel
import app.selvivia.androidtv.ui.screens.search.NativeSearchViewModel
import app.selvivia.androidtv.ui.screens.search.SearchViewModel
import app.selvivia.androidtv.ui.screens.settings.ContentFiltersViewModel
import app.selvivia.androidtv.ui.screens.settings.PendingWatchlistDialog
import app.selvivia.androidtv.ui.screens.settings.RecoveryEmailViewModel
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.utils.AppLog
import java.util.Locale
import kotlin.math.max
import kotlin.reflect.KProperty0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Holds no state of its own, so every method reads and writes only the objects handed to it.
 */
class AppViewModelDeleteProfileLambda {
    /**
     * Returns whatever `safeApiCallNoBody` produces, passing the profile key and token through to
     * the client's `deleteProfile`.
     */
    suspend fun deleteProfile(model: AppViewModel, token: String, profileKey: String) =
        model.httpClient.safeApiCallNoBody { it.deleteProfile(profileKey, token) }

    /**
     * Applies a saved audio track at most once per episode key, matching it by a string
     * fingerprint against the player's current audio tracks.
     */
    suspend fun restoreAudioTrack(controller: TrackController, tracksInfo: Triple<Tracks, String?, Int>) {
        val (tracks, mediaId, index) = tracksInfo
        val session = controller.session
        // These returns, and the two below, leave the per-episode flag unset, so a later call that
        // has non-empty tracks and a media id can still apply the saved track.
        if (controller.hasAppliedAudioTrackOverride.get(controller.episodeKey())
            || tracks == Tracks.EMPTY || mediaId == null
        ) return
        val contentType = session.getLaunchState().contentType ?: return
        val player = session.player.value ?: return
        val saved = controller.libraryViewModel.getSavedAudioTrack(
            mediaId, contentType, index, session.getLaunchState().parentId
        )
        if (saved != null) {
            // Saved fingerprint has the form language|channels|mime|roleFlags
            var match: Pair<Int, Int>? = null
            // Scans only audio groups of `player.currentTracks`, not the passed `tracks`. A
            // missing language becomes "und" and a missing mime type becomes empty. For example, a
            // stereo track with language "en", mime "audio/mp4a-latm" and roleFlags 0 yields
            // "en|2|audio/mp4a-latm|0". The first track that matches wins.
            groups@ for ((groupIndex, group) in player.currentTracks.groups.withIndex()) {
                if (group.mediaTrackGroup.type != C.TRACK_TYPE_AUDIO) continue
                for (trackIndex in 0 until group.length) {
                    val format = group.getTrackFormat(trackIndex)
                    val language = format.language ?: "und"
                    val mimeType = format.sampleMimeType ?: ""
                    if ("$language|${format.channelCount}|$mimeType|${format.roleFlags}" == saved) {
                        match = groupIndex to trackIndex
                        // The label exits both loops at once, so later groups are never checked
                        // after a match.
                        break@groups
                    }
                }
            }
            if (match != null) {
                selectAudioTrack(player, match.first, match.second)
            } else {
                Log.d("AudioTrack", "No matching track for saved fingerprint: $saved")
            }
        }
        // The flag is set whether a track matched, nothing was saved, or no track fit, so the
        // restore runs only once for this episode.
        controller.hasAppliedAudioTrackOverride.set(controller.episodeKey(), true)
    }

    /**
     * Starts one `async` per entry in the given scope so all entries load at the same time.
     * `awaitAll` returns results in entry order and fails if any of them fails.
     */
    suspend fun loadDefaultAddons(scope: CoroutineScope, entries: List<DefaultAddonEntry>, model: AppViewModel) =
        entries.map { entry -> scope.async { model.loadDefaultAddon(entry) } }.awaitAll()

    /**
     * Runs a network probe, builds a diagnostic payload from the request and the failure, submits
     * it, and then records the outcome on the failure the UI is showing.
     */
    suspend fun reportBackendUnreachable(
        model: AppViewModel,
        request: DeviceRegisterRequest,
        unreachable: RegistrationFailure.BackendUnreachable,
    ) {
        val reportId = unreachable.reportId
        // The probe runs before the payload is built so that its result can travel inside the
        // payload.
        val probe = RegistrationProbe.run(
            model.getApplication<Application>(),
            "https://api.tvservice.example",
            NetworkClients.diagnosticsClient,
        )
        // Starts from the base payload for this request and report id, then overrides the
        // exception and root-cause fields with the ones from the failure.
        val payload = AppViewModel.buildDiagnosticPayload(request, reportId).copy(
            exceptionClass = unreachable.exceptionClass,
            message = unreachable.message,
            rootCauseClass = unreachable.rootCauseClass,
            rootCauseMessage = unreachable.rootCauseMessage,
            probe = probe,
        )
        // `submitted` is false both when the reporter queues the report and when it refuses it, as
        // the log line below reflects.
        val submitted = model.registrationFailureReporter.submit(payload)
        AppLog.w(
            "AppViewModel",
            "Unreachable report $reportId: " + (if (submitted) "submitted" else "queued or refused"),
            null,
        )
        // Record the submit outcome on the failure that is still shown for this report
        model._deviceState.update { state ->
            val failure = (state as? DeviceState.RegistrationFailed)?.failure as? RegistrationFailure.BackendUnreachable
            // The state changes only if it is still a BackendUnreachable failure with the same
            // report id. A newer failure or any other state is kept unchanged.
            if (failure != null && failure.reportId == reportId) {
                // Rebuilds the failure with all of its old fields, and the submit result as the
                // last argument.
                DeviceState.RegistrationFailed(
                    RegistrationFailure.BackendUnreachable(
                        failure.exceptionClass,
                        failure.message,
                        failure.rootCauseClass,
                        failure.rootCauseMessage,
                        failure.reportId,
                        submitted,
                    )
                )
            } else {
                state
            }
        }
    }

    /**
     * `finally` makes sure `onFinished` runs on the main dispatcher after `registerNewDevice`
     * returns or throws. An exception still propagates after the callback.
     */
    suspend fun registerDevice(model: AppViewModel, onFinished: () -> Unit) {
        try {
            model.registerNewDevice()
        } finally {
            withContext(Dispatchers.Main) { onFinished() }
        }
    }

    /**
     * Pushes dirty settings and then all items for the active profile. It returns silently while
     * the device is Pending or Blocked, or when there is no token, no active profile, or an empty
     * profile key.
     */
    suspend fun backgroundSync(model: AppViewModel) {
        val syncService = model.syncService
        val repository = model.repository
        val state = model._deviceState.value
        if (state == DeviceState.Pending || state is DeviceState.Blocked) return
        val token = repository.deviceToken.first() ?: return
        val profile = repository.activeProfile.first() ?: return
        if (profile.profileKey.isEmpty()) return
        syncService.pushSettingsIfDirty(profile.profileKey, token)
        // The settings push comes before the item push, and only the result of the item push is
        // inspected.
        when (val result = syncService.pushAllItems(profile.profileKey, token)) {
            is SyncResult.Success -> Log.d("AppViewModel", "Background sync completed successfully")
            is SyncResult.ProfileDeleted -> {
                Log.w(
                    "AppViewModel",
                    "Profile ${result.profileKey} was deleted from server during background sync",
                )
                // Passes the profile that was read at the start of this sync, not one re-read
                // after the push.
                model.handleProfileDeletedFromServer(profile)
            }
            is SyncResult.Error -> Log.e("AppViewModel", "Background sync error: ${result.message}")
        }
    }

    /**
     * Looks up the "genres" hub screen and opens the item that matches the chip's name. A failed
     * load yields null through `getOrNull` and is logged as not found.
     */
    suspend fun openGenreChip(context: Context, genreName: String, onOpenHub: (String, HubItem, Any?) -> Unit) {
        val app = context.applicationContext as SelviViaApplication
        val hub = app.container.genreScreenRepository.getHubScreen("genres").getOrNull() as CatalogSourceMeta.Hub?
        val item = if (hub != null) {
            val items = hub.items
            val trimmed = genreName.trim()
            // The name is trimmed and mapped through `TV_GENRE_ALIASES` when it is a key there. A
            // blank name gives a null target, so no item is searched for.
            val target = (TV_GENRE_ALIASES[trimmed] ?: trimmed).takeIf { it.isNotEmpty() }
            if (target != null) {
                // An exact name match ignoring case is tried first, and the localized label from
                // `hubItemLabel` is the fallback. For example, "  drama " becomes "drama", which
                // would match an item named "Drama".
                items.firstOrNull { it.name.equals(target, ignoreCase = true) }
                    ?: items.firstOrNull { hubItemLabel("genres", it, context)?.equals(target, ignoreCase = true) == true }
            } else {
                null
            }
        } else {
            null
        }
        if (hub != null && item != null) {
            // Also passes the hub's `presetOrder` so the opened hub can keep that ordering.
            onOpenHub("genres", item, hub.presetOrder)
        } else {
            AppLog.w(
                "SelviViaApp",
                "genre chip '$genreName': no genre hub item (items loaded=${hub != null})",
                null,
            )
        }
    }

    /**
     * Scrolls to the top only when row 0 is not already visible. The 50 ms delay gives the
     * scrolled list time to lay out before focus is requested on the first requester.
     */
    suspend fun focusFirstRow(listState: LazyListState, requesters: List<FocusRequester>) {
        if (listState.layoutInfo.visibleItemsInfo.none { it.index == 0 }) {
            listState.scrollToItem(0)
            delay(50L)
        }
        // Any exception from `requestFocus` is swallowed, so a failed focus attempt never reaches
        // the caller.
        runCatching { requesters.firstOrNull()?.requestFocus() }
    }

    /**
     * Commits the index that is current after a 500 ms wait, not the one at call time. If the
     * caller cancels during the delay, nothing commits and `pending` stays true.
     */
    suspend fun commitPendingIndex(onCommit: (Int) -> Unit, pending: MutableState<Boolean>, index: MutableIntState) {
        if (!pending.value) return
        delay(500L)
        onCommit(index.intValue)
        pending.value = false
    }

    /**
     * Delays showing a new hero preview while focus is moving. For example, with the last change
     * at 1000 ms, a vertical step at 900 ms and a new id at 1200 ms, both checks hold:
     * pendingUntil is max(380, 450) + 1200 = 1650, so the wait is 450 ms. With neither check
     * holding, the wait is 0.
     */
    suspend fun commitHero(gate: HeroCommitGate, preview: MetaPreview?, hero: MutableState<MetaPreview?>) {
        val id = preview?.id
        val now = gate.nowMs().toLong()
        val wait: Long
        // A null preview clears the remembered id and is shown at once.
        if (id == null) {
            gate.lastId = null
            gate.pendingUntilMs = now
            wait = 0L
        } else {
            if (id != gate.lastId) {
                // Hold the hero back while focus moves quickly or just stepped vertically
                val rapidChange = now - gate.lastChangeMs < 380L
                val recentVerticalStep = now - gate.verticalStepMs < 380L
                gate.lastChangeMs = now
                gate.lastId = id
                gate.pendingUntilMs = max(if (rapidChange) 380L else 0L, if (recentVerticalStep) 450L else 0L) + now
            }
            // A repeat call with the same id keeps the earlier deadline and waits only for the
            // time left, never a negative amount.
            wait = (gate.pendingUntilMs - now).coerceAtLeast(0L)
        }
        // If the caller cancels during this delay, `hero` keeps its old value.
        if (wait > 0L) delay(wait)
        hero.value = preview
    }

    /**
     * Treats an empty cue list as a load failure. `isLoading` is cleared in both cases.
     */
    suspend fun loadSubtitle(model: SubtitleViewModel, url: String, subtitle: Subtitle) {
        val cues = model.subtitleManager.loadCues(url, subtitle.lang)
        model._state.value = model._state.value.copy(
            cues = cues,
            isLoading = false,
            error = if (cues.isEmpty()) "Failed to load subtitles" else null,
        )
    }

    suspend fun restoreVideoScaleMode(
        model: PlayerLibraryViewModel,
        launchState: KProperty0<PlayerLaunchState?>,
        scaleMode: MutableState<VideoScaleMode>,
    ) {
        // Reads the launch state through the property reference at call time. Trailers and
        // launches without a content id are skipped.
        val state = launchState.get() ?: return
        val contentId = state.contentId
        if (contentId == null || state.isTrailer) return
        // A null content type is passed as an empty string. When nothing is saved, the current
        // scale mode stays as it is.
        val mode = model.getSavedVideoScaleMode(contentId, state.contentType ?: "", state.parentId)
        if (mode != null) {
            scaleMode.value = mode
            AppLog.w("VideoZoom", "restored $mode", null)
        }
    }

    /**
     * Resets the size to null first, so a size from the previous URL is never shown while this one
     * is probed. Null, blank, non-http(s) and manifest URLs all end with null.
     */
    suspend fun probeStreamSize(url: String?, size: MutableState<Long?>) {
        size.value = null
        if (url == null) return
        val client = NetworkClients.streamProbeClient
        var length: Long? = null
        if (!url.isBlank()) {
            if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
                // Only the first 64 characters of the URL are logged.
                AppLog.w("StreamSizeProbe", "Skipping HEAD for non-http(s) URL: " + url.take(64), null)
            } else {
                // A cached length is used as it is, and no HEAD request is made.
                val cached = cache[url]
                if (cached != null) {
                    length = cached
                } else {
                    val path = url.substringBefore('?').substringBefore('#').lowercase(Locale.ROOT)
                    if (MANIFEST_PATH_SUFFIXES.any { path.endsWith(it) }) {
                        AppLog.w("StreamSizeProbe", "Skipping HEAD for manifest URL: $url", null)
                    } else {
                        // The HEAD request runs on the IO dispatcher, and its result, possibly
                        // null, becomes the size.
                        length = withContext(Dispatchers.IO) { headContentLength(url, client) }
                    }
                }
            }
        }
        size.value = length
    }

    /**
     * Does nothing for index 0 or below. Otherwise it asks for enrichment up to where the item at
     * `index` in the old list now sits in the new list.
     */
    fun requestContinueWatchingEnrichment(
        index: Int,
        previousItems: List<LibraryItem>,
        model: LibraryViewModel,
        items: List<LibraryItem>,
    ) {
        if (index > 0) {
            var found = -1
            val item = previousItems.getOrNull(index)
            if (item != null) {
                found = items.indexOfFirst { it.imdbId == item.imdbId }
            }
            // For example, if `previousItems[3]` has an imdbId that is now at position 5 in
            // `items`, enrichment goes up to 5. If that imdbId is not found, the old index 3 is
            // used.
            model.requestCwEnrichmentUpTo(if (found >= 0) found else index)
        }
    }

    suspend fun resolveBoardWindow(items: ArrayList<MetaPreview>, model: BoardViewModel, screenKey: String) {
        // Each result handed to the callback is applied to the board stored under `screenKey`.
        resolveWindowMeta(items, model.metaRepository) { resolved -> model.applyResolvedMeta(screenKey, resolved) }
    }

    suspend fun loadBoardEnvelope(model: BoardViewModel, loader: suspend () -> ScreenSpecResult, screenKey: String) {
        // The media filter is seeded before loading, so the error state below can carry it.
        model.seedMediaFilterIfNeeded()
        when (val result = loader()) {
            is ScreenSpecResult.Available -> model.applyDefinitions(result.spec.rows)
            is ScreenSpecResult.Error -> {
                val message = result.message
                AppLog.w("BoardDebug", "loadEnvelope: spec failed for $screenKey: $message", null)
                // Replaces the whole UI state, so any rows shown before are dropped. A null filter
                // is shown as "mixed".
                model._uiState.value = BoardUiState(
                    isLoading = false,
                    error = message,
                    mediaTypeFilter = model.mediaTypeFilter ?: "mixed",
                )
            }
        }
    }

    suspend fun fetchFullMetaDebounced(model: BoardViewModel, preview: MetaPreview, video: Video?) {
        // If the caller cancels within these 150 ms, no fetch is made.
        delay(150L)
        model.fetchFullMeta(preview, video)
    }

    /**
     * Waits 150 ms, then up to 250 ms more for scrolling to stop. On timeout it sets the focused
     * item anyway, so the worst case is about 400 ms.
     */
    suspend fun focusGridItem(model: GridScreenViewModel, gridState: LazyGridState, preview: MetaPreview?) {
        if (preview == null) return
        delay(150L)
        withTimeoutOrNull(250L) { snapshotFlow { gridState.isScrollInProgress }.first { !it } }
        model.setFocusedItem(preview)
    }

    suspend fun collectGridFocus(
        focused: MutableState<MetaPreview?>,
        model: GridScreenViewModel,
        gridState: LazyGridState,
    ) {
        // `collectLatest` cancels the pending helper whenever focus changes, so only a focus that
        // holds through the waits reaches `setFocusedItem`.
        snapshotFlow { focused.value }.collectLatest { preview -> focusGridItem(model, gridState, preview) }
    }

    /**
     * Restores the saved media filter and then loads either a single spec of rows or a list of
     * sections. It opens at an anchor row or section when one is found, and at index 0 otherwise.
     */
    suspend fun loadGrid(model: GridScreenViewModel, anchor: LayoutSwapAnchor?) {
        val uiState = model._uiState
        var anchorIndex = 0
        if (model.mediaFilterEnabled) {
            val saved = model.userSettingsRepository.activeProfile.first()?.settings?.gridMediaTypeFilter
            // Any saved value other than "mixed", "movie" or "series", including null, falls back
            // to "mixed".
            val filter = saved?.takeIf { it in setOf("mixed", "movie", "series") } ?: "mixed"
            // This must happen before `visibleRowsFor` below reads `mediaTypeFilter` from the UI
            // state.
            uiState.update { it.copy(mediaTypeFilter = filter) }
        }
        when (val source = model.source) {
            is GridScreenSource.Single -> {
                when (val result = source.loader()) {
                    is ScreenSpecResult.Error -> {
                        AppLog.w("GridScreenVM", "load: error: ${result.message}", null)
                        uiState.update { it.copy(error = result.message, isLoading = false) }
                    }
                    is ScreenSpecResult.Available -> {
                        model.specRows = result.spec.rows
                        // Addon emptiness from an earlier load is cleared before local emptiness
                        // is seeded and the visible rows are worked out.
                        model.addonEmptyRowIds = emptyMap()
                        model.seedLocalEmptiness()
                        val rows = model.visibleRowsFor(uiState.value.mediaTypeFilter)
                        val catalogDefId = anchor?.catalogDefId
                        if (catalogDefId != null) {
                            // The anchor is looked up among the visible rows only. An anchor that
                            // is filtered out or missing leaves the index at 0.
                            val index = rows.indexOfFirst { it.id == catalogDefId.toInt() }
                            if (index >= 0) anchorIndex = index
                        }
                        // The rail indices change only for a non-zero anchor, so an anchor at 0
                        // keeps their current values.
                        if (anchorIndex != 0) {
                            model.railFocusedIndex = anchorIndex
                            model.railScrollIndex = anchorIndex
                        }
                        AppLog.w(
                            "GridScreenVM",
                            "load: spec '${result.spec.title}' rows=${rows.size}/${model.specRows.size}" +
                                (if (anchorIndex != 0) " anchorRow=$anchorIndex" else ""),
                            null,
                        )
                        uiState.update {
                            it.copy(
                                title = result.spec.title,
                                rows = rows,
                                isSpecEmpty = model.specRows.isEmpty(),
                                totalRows = model.specRows.size,
                                error = null,
                                focusedRowIndex = anchorIndex,
                                isRowLoading = rows.isNotEmpty(),
                            )
                        }
                        // Only the anchor row is fetched here. The emptiness pass runs afterwards
                        // with the current filter.
                        if (rows.isNotEmpty()) model.fetchRow(anchorIndex)
                        model.runAddonEmptinessPass(uiState.value.mediaTypeFilter)
                    }
                }
            }
            is GridScreenSource.Sectioned -> {
                val result = source.loader()
                val error = result.exceptionOrNull()
                if (error != null) {
                    AppLog.w("GridScreenVM", "load: section list failed: ${error.message}", null)
                    // A failure with no message is shown as "Failed to load".
                    uiState.update { it.copy(error = error.message ?: "Failed to load", isLoading = false) }
                } else {
                    val sections = result.getOrThrow()
                    model.sections = sections
                    val slug = anchor?.hubItemSlug
                    if (slug != null) {
                        // The anchor section is matched by slug. When there is no match, the first
                        // section is selected.
                        val index = sections.indexOfFirst { it.slug == slug }
                        if (index >= 0) anchorIndex = index
                    }
                    if (anchorIndex != 0) model.sectionFocusedIndex = anchorIndex
                    AppLog.w(
                        "GridScreenVM",
                        "load: ${sections.size} sections" +
                            (if (anchorIndex != 0) " anchorSection=$anchorIndex" else ""),
                        null,
                    )
                    uiState.update { state ->
                        state.copy(
                            sectionLabels = sections.map { it.label },
                            selectedSectionIndex = anchorIndex,
                            error = null,
                        )
                    }
                    // Fetches the anchor section, which is index 0 when there is no anchor.
                    model.fetchSection(anchorIndex)
                }
            }
        }
    }

    /**
     * Scrolls only when the rail focus index differs from the last one seen. The stored value is
     * not clamped, but the scroll target is: an index of -1 scrolls to 0.
     */
    suspend fun syncHubRailScroll(model: HubPosterRowsViewModel, listState: LazyListState, lastIndex: MutableIntState) {
        val railFocusedIndex = model.railFocusedIndex
        if (lastIndex.intValue != railFocusedIndex) {
            lastIndex.intValue = railFocusedIndex
            listState.scrollToItem(lastIndex.intValue.coerceAtLeast(0))
        }
    }

    /**
     * Works the same as `focusGridItem`: 150 ms, then up to 250 ms waiting for the scroll to stop,
     * before focus is set on the search model.
     */
    suspend fun focusSearchItem(model: NativeSearchViewModel, gridState: LazyGridState, preview: MetaPreview?) {
        if (preview == null) return
        delay(150L)
        withTimeoutOrNull(250L) { snapshotFlow { gridState.isScrollInProgress }.first { !it } }
        model.setFocusedItem(preview)
    }

    suspend fun collectSearchFocus(
        focused: MutableState<MetaPreview?>,
        model: NativeSearchViewModel,
        gridState: LazyGridState,
    ) {
        // As with the grid collector, a new focus cancels the pending wait, so only a focus that
        // holds is applied.
        snapshotFlow { focused.value }.collectLatest { preview -> focusSearchItem(model, gridState, preview) }
    }

    /**
     * Runs one search per addon at the same time in the given scope. Results come back in addon
     * order, and any failure fails the whole call.
     */
    suspend fun searchAddons(scope: CoroutineScope, addons: List<Addon>, model: SearchViewModel) =
        addons.map { addon -> scope.async { model.searchAddon(addon) } }.awaitAll()

    /**
     * Calls `onResult` exactly once. Without credentials it reports false with the
     * not-authenticated text. On success it reports the server's validity with no message. Any
     * other response reports false with `describe`'s text.
     */
    suspend fun verifyPin(model: ContentFiltersViewModel, pin: String, onResult: (Boolean, String?) -> Unit) {
        val credentials = model.credentials()
        if (credentials == null) {
            onResult(false, model.notAuthenticatedText)
            return
        }
        val (token, profileKey) = credentials
        val resp = model.httpClient.verifyPin(pin, profileKey, token)
        if (resp is ApiResult.Success) {
            onResult(resp.data.valid, null)
            return
        }
        onResult(false, model.describe(resp))
    }

    suspend fun refreshIfChanged(model: ContentFiltersViewModel) {
        // Checks and clears `dirty` under `writeMutex`, so only one caller proceeds for each batch
        // of edits, and edits made during the sync mark it dirty again. If credentials are missing
        // after this, the flag stays cleared and no sync runs.
        if (!model.writeMutex.withLock { if (model.dirty) { model.dirty = false; true } else false }) return
        val (token, profileKey) = model.credentials() ?: return
        val result = model.syncService.syncProfile(profileKey, token, null)
        AppLog.w("ContentFilters", "refresh after edits: $result", null)
    }

    /**
     * Returns the client's result directly, using the model's profile key.
     */
    suspend fun requestRecoveryEmail(model: RecoveryEmailViewModel, email: String, token: String) =
        model.httpClient.requestRecoveryEmail(email, model.profileKey, token)

    /**
     * Bumps `counter` only when `current` grows past the largest value seen so far. For example,
     * lastSeen 3 and current 5 set lastSeen to 5 and bump the counter after a frame. A later
     * current of 4 does nothing.
     */
    suspend fun onSettingsContentGrew(counter: MutableIntState, lastSeen: MutableIntState, current: MutableIntState) {
        if (current.intValue > lastSeen.intValue) {
            lastSeen.intValue = current.intValue
            // Wait one frame so the new content is laid out first
            withFrameNanos { }
            counter.intValue++
        }
    }

    suspend fun updateSettings(model: SettingsViewModel, profile: Profile, settings: ProfileSettings) {
        val repository = model.repository
        val id = profile.id
        // The settings are written under the profile id inside a single DataStore edit.
        repository.context.userSettingsDataStore.edit { preferences ->
            repository.writeProfileSettings(preferences, id, settings)
        }
        // The dirty flag is set only after the edit completes, so if the write throws, the
        // settings are not marked dirty.
        repository.setSettingsDirty(true)
    }

    suspend fun openPendingWatchlistDialog(
        pending: MutableState<PendingWatchlistDialog?>,
        createDialogVisible: MutableState<Boolean>,
        importDialogVisible: MutableState<Boolean>,
    ) {
        // Returns early when nothing is pending, before paying for the 50 ms delay.
        if (pending.value == null) return
        delay(50L)
        // `pending` is read again after the delay, because it may have been cleared in the
        // meantime; the null branch covers that case.
        when (pending.value) {
            null -> Unit
            PendingWatchlistDialog.CREATE -> createDialogVisible.value = true
            PendingWatchlistDialog.IMPORT -> importDialogVisible.value = true
        }
        // Clearing the request afterwards means each pending request opens its dialog only once.
        pending.value = null
    }
}
