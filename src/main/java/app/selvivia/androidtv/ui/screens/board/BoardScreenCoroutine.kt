package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.model.resolveLibraryKey
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.playback.EpisodeFlowController
import app.selvivia.androidtv.playback.PendingEpisodePicker
import app.selvivia.androidtv.playback.findAddonUrlForStreamUrl
import app.selvivia.androidtv.playback.hasUnplayedRandomCandidate
import app.selvivia.androidtv.playback.loadStreamMediaItem
import app.selvivia.androidtv.ui.player.formatEpisodeSubtitle
import app.selvivia.androidtv.ui.screens.search.SearchCatalogEntry
import app.selvivia.androidtv.ui.screens.search.SearchUiState
import app.selvivia.androidtv.ui.screens.search.SearchViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * Coroutine bodies split out of their screens and controllers.
 *
 * Each class wraps one effect body behind a single suspending `run` method.
 */

/**
 * When the chip-bar filter changes between two real filters, bump the filter
 * generation and move back to the first row. Skipped on the very first run,
 * while lastChipFilter is still null.
 */
internal class BoardScreenCoroutine(
    private val showMediaFilterChips: Boolean,
    private val filter: String,
    private val rows: List<BoardRow>,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val lastChipFilter: androidx.compose.runtime.MutableState<String?>,
    private val filterGeneration: androidx.compose.runtime.MutableIntState,
    private val activeRowIndex: androidx.compose.runtime.MutableIntState,
    private val activeRowId: androidx.compose.runtime.MutableState<String?>,
) {
    suspend fun run() {
        if (showMediaFilterChips) {
            // The new filter is recorded before the comparison. On the first run previous is null,
            // so nothing resets.
            val previous = lastChipFilter.value
            lastChipFilter.value = filter
            if (previous != null && previous != filter) {
                // The generation is bumped even when the new filter has no rows.
                filterGeneration.intValue++
                // Snap the list to the top and reset the active row to row 0.
                // No-op when the new filter has zero rows (empty state),
                // nothing to scroll to.
                if (rows.isNotEmpty()) {
                    if (activeRowIndex.intValue != 0) activeRowIndex.intValue = 0
                    activeRowId.value = rows[0].rowId
                    listState.scrollToItem(0)
                }
            }
        }
    }
}

internal class NextEpisodeCoroutine(
    private val controller: EpisodeFlowController,
    private val video: Video,
    private val showMediaFilterChips: Boolean,
    private val player: androidx.media3.exoplayer.ExoPlayer,
) {
    suspend fun run() {
        handleNextEpisode()
    }

    private suspend fun handleNextEpisode() {
        val prefetchedNext = controller._prefetchedNext
        val session = controller.session
        val attemptController = controller.attemptController

        // Set before the try so the finally block clears it on every exit, including the early
        // returns for a missing id, content type, addon URL or stream URL, and cancellation.
        controller._isLoadingNextEpisode.value = true
        try {
            val currentState = session.launchState
            val nextVideoId = video.id ?: return
            val nextContentType = currentState.contentType ?: return
            val streamGroups = currentState.streamGroups

            // A stash prepared for a different episode is ignored. The stash is cleared on the
            // next line in both cases, so a hit is used at most once.
            val prefetch = prefetchedNext.value?.takeIf { it.nextVideoId == nextVideoId }
            prefetchedNext.value = null
            app.selvivia.androidtv.utils.AppLog.w(
                "NextEpPrefetch",
                "Advance to $nextVideoId: stash ${if (prefetch != null) "hit" else "miss"}",
            )

            // Prefer the prefetched addon, then the addon that served the current
            // stream, then the first fan-out group, then the show-level transportUrl.
            val resolvedAddonUrl = prefetch?.transportUrl
                ?: findAddonUrlForStreamUrl(currentState.currentStream?.url, streamGroups)
                ?: streamGroups.firstOrNull()?.addonUrl
                ?: currentState.transportUrl?.takeIf { it.isNotBlank() }
                ?: return // no available context to advance; stay on current episode

            // Serve the prefetched streams when available to skip a network call; on a
            // miss, fetch fresh from the resolved addon.
            val nextStreams = prefetch?.streams ?: run {
                val fetched = controller.addonRepository.fetchStreams(
                    resolvedAddonUrl, nextContentType, nextVideoId, emptyMap(),
                    seasonRelativeEpisode = video.seasonRelativeEpisode,
                ).getOrNull()
                // A failed fetch result becomes an empty list rather than an exception. It then
                // reaches the no-stream branch and the fan-out, not the catch block.
                fetched?.streams ?: emptyList()
            }

            val currentBingeGroup = currentState.currentStream?.behaviorHints?.bingeGroup
            val next = prefetch?.stream
                ?: nextStreams.firstOrNull {
                    // Binge-group matching applies only when the current stream has a group. Null
                    // never matches a null group on a candidate.
                    currentBingeGroup != null && it.behaviorHints?.bingeGroup == currentBingeGroup && it.isDirectPlayable()
                }
                ?: nextStreams.firstOrNull { it.isDirectPlayable() }

            if (next != null) {
                val nextUrl = next.url ?: return // null URL → stay on current episode
                val nextEpisodeLabel = formatEpisodeSubtitle(video)
                val resolvedAddonName = currentState.addonNameByUrl[resolvedAddonUrl]?.takeIf { it.isNotBlank() }
                    ?: controller.addonRepository
                        .displayNameFromUrl(resolvedAddonUrl)
                // Only the episode-specific fields change (URL, episode label, addon and
                // the streams for this episode); the rest of the launch state carries over.
                val newState = currentState.copy(
                    url = nextUrl,
                    currentEpisode = nextEpisodeLabel,
                    transportUrl = resolvedAddonUrl,
                    videoId = nextVideoId,
                    currentStream = next,
                    streamGroups = listOf(
                        app.selvivia.androidtv.domain.model.AddonStreamGroup(
                            addonUrl = resolvedAddonUrl,
                            addonName = resolvedAddonName,
                            streams = nextStreams,
                        )
                    ),
                )
                session.updateLaunchState(newState)
                attemptController._episodeArrivedViaSwap.value = true
                // Increments only while showMediaFilterChips is set, for example 2 becomes 3.
                // Otherwise the count goes back to 0.
                controller.consecutiveAutoAdvanceCount.value = if (showMediaFilterChips) controller.consecutiveAutoAdvanceCount.value + 1 else 0
                // The prefetched stream may be missing from its stream list. Then indexOf gives -1
                // and index 0 is used instead.
                val stashIndex = nextStreams.indexOf(next).takeIf { it >= 0 } ?: 0
                controller.switchToStreamIndex(stashIndex)
                // Drop the subtitles of the previous episode.
                controller.trackController.clearSubtitles()
                // Random mode history: while another episode is still unplayed, append
                // the current one; once none is left, start a new cycle with just the
                // current one.
                if (currentState.randomMode) {
                    val hasOther = hasUnplayedRandomCandidate(
                        currentState.videos,
                        controller.randomHistory,
                        currentState.contentId,
                    )
                    val newHistory = if (hasOther) {
                        // A null contentId adds nothing to the history, and in the other branch it
                        // leaves the history empty.
                        controller.randomHistory + listOfNotNull(currentState.contentId)
                    } else {
                        // Fresh cycle: history = just the current episode
                        listOfNotNull(currentState.contentId).toSet()
                    }
                    controller.randomHistory = newHistory
                    app.selvivia.androidtv.utils.AppLog.w("RandomEp", "transition ${currentState.contentId} -> $nextVideoId; history size=${controller.randomHistory.size}, reset=${!hasOther}")
                }
                // Flag the upcoming load for diagnostic logging.
                controller.pendingLoadLog.set(true)
                // A null result takes the success path and the player is prepared and started. A
                // non-null result goes to onStreamLoadFailed.
                val loadLog = loadStreamMediaItem(player, controller.context, controller.diagnosticReporter, newState.url, newState)
                if (loadLog == null) {
                    player.prepare()
                    player.play()
                } else {
                    attemptController.onStreamLoadFailed(loadLog)
                }
                // Runs after both outcomes of the load above.
                attemptController.beginAttempt(0L, isUserInitiated = true)
                // Track the new episode in the library under its resolved key.
                val nextRawId = video.id
                // The library is updated only when a key resolves for the raw id.
                val advKitsuId = nextRawId?.let { resolveLibraryKey(it, nextContentType, currentState.parentId) }
                if (advKitsuId != null && nextRawId != null) {
                    controller.libraryViewModel.setCurrentEpisode(
                        contentId = advKitsuId,
                        nextVideoId = nextRawId,
                        episodeTitle = video.title,
                        episodeId = video.episodeId,
                    )
                }
            } else {
                val fetchedCount = nextStreams.size
                app.selvivia.androidtv.utils.AppLog.w(
                    "PlayerDebug",
                    "Next episode: no usable stream from current addon ($fetchedCount fetched) — " +
                        "falling back to all-addon fan-out",
                )
                controller.restartAutoplayFlow(nextVideoId, formatEpisodeSubtitle(video))
            }
        } catch (e: kotlinx.coroutines.CancellationException) { throw e }
        catch (e: Exception) {
            app.selvivia.androidtv.utils.AppLog.w(
                "PlayerDebug",
                "Next episode fetch failed (${e.message}) — falling back to all-addon fan-out",
            )
            // video.id is read again here because nextVideoId belongs to the try block. With no
            // id, no fallback runs.
            val fallbackId = video.id ?: return
            controller.restartAutoplayFlow(fallbackId, formatEpisodeSubtitle(video))
        } finally {
            controller._isLoadingNextEpisode.value = false
        }
    }
}

internal class PendingEpisodePickerCoroutine(
    private val controller: EpisodeFlowController,
    private val addonUrl: String,
    private val contentType: String,
    private val videoId: String,
    private val video: Video,
    private val showMediaFilterChips: Boolean,
    private val player: androidx.media3.exoplayer.ExoPlayer,
    private val state: app.selvivia.androidtv.ui.player.PlayerLaunchState,
) {
    suspend fun run() {
        showPendingEpisodePicker()
    }

    private suspend fun showPendingEpisodePicker() {
        val showNextEpisodeError = controller._showNextEpisodeError
        val isLoadingPendingPicker = controller._isLoadingPendingPicker
        try {
            val result = controller.addonRepository.fetchStreams(
                addonUrl, contentType, videoId, emptyMap(),
                seasonRelativeEpisode = video.seasonRelativeEpisode,
            )
            val streams = result.getOrNull()?.streams ?: emptyList()
            if (streams.isEmpty()) {
                // Only player.play() depends on the flag. The error flag and the return run on
                // every empty result, because the semicolons end the if statement.
                if (showMediaFilterChips) player.play(); showNextEpisodeError.value = true; return
            }
            val addonName = state.addonNameByUrl[addonUrl]?.takeIf { it.isNotBlank() }
                ?: controller.addonRepository
                    .displayNameFromUrl(addonUrl)
            controller._pendingEpisodePicker.value = PendingEpisodePicker(
                video = video,
                group = app.selvivia.androidtv.domain.model.AddonStreamGroup(
                    addonUrl = addonUrl,
                    addonName = addonName,
                    streams = streams,
                ),
                showMediaFilterChips,
            )
        } catch (_: Exception) { if (showMediaFilterChips) player.play(); showNextEpisodeError.value = true }
        finally { isLoadingPendingPicker.value = false }
    }
}

/**
 * PIN entry handling, run once four digits have been entered.
 *
 * - **VERIFY:** the entry goes straight to the callback.
 * - Otherwise the entry is compared with the stored first entry: a match goes
 *   to the callback; with no stored entry it is kept for confirmation; a
 *   mismatch drops the stored entry. In both of the last cases the digit
 *   buffer is cleared after a short delay.
 */
internal class PinEntryCoroutine(
    private val showMediaFilterChips: Boolean,
    private val mode: app.selvivia.androidtv.ui.components.PinDialogMode,
    private val onPinVerified: (String) -> Unit,
    private val pinDigits: androidx.compose.runtime.MutableState<String>,
    private val pinVerified: androidx.compose.runtime.MutableState<Boolean>,
    private val storedPin: androidx.compose.runtime.MutableState<String?>,
    private val pinDialogVisible: androidx.compose.runtime.MutableState<Boolean>,
) {
    suspend fun run() {
        // Acts only at exactly four digits, with showMediaFilterChips off and no earlier success,
        // so a re-run after verification does nothing.
        if (pinDigits.value.length == 4 && !showMediaFilterChips && !pinVerified.value) {
            val matched = storedPin.value
            when {
                mode == app.selvivia.androidtv.ui.components.PinDialogMode.VERIFY -> {
                    // Verify mode: every complete entry is handed to the callback.
                    pinVerified.value = true
                    onPinVerified(pinDigits.value)
                }
                // A null stored entry never equals a four-digit string, so a first entry always
                // reaches the else branch.
                matched == pinDigits.value -> {
                    pinVerified.value = true
                    onPinVerified(pinDigits.value)
                }
                else -> {
                    // The delay runs before the stored entry and the digit buffer change.
                    kotlinx.coroutines.delay(150)
                    // No stored entry: keep this one for confirmation.
                    // Mismatch: drop the stored entry and raise the flag.
                    storedPin.value = if (matched == null) pinDigits.value else null
                    // True after a mismatch and false after a first entry is stored.
                    pinDialogVisible.value = matched != null
                    pinDigits.value = ""
                }
            }
        }
    }
}

internal class SearchCatalogsCoroutine(
    private val searchModel: SearchViewModel,
    private val showMediaFilterChips: Boolean,
) {
    suspend fun run() {
        searchCatalogs()
    }

    private suspend fun searchCatalogs() {
        // With showMediaFilterChips set, the whole state goes back to defaults, including any
        // error and type-button state.
        searchModel._uiState.update {
            if (showMediaFilterChips) {
                SearchUiState() // clear without a loading spinner or stale data
            } else {
                it.copy(isLoading = true, error = null) // show spinner during addon fetch
            }
        }
        // Takes the current value of the enabled-addon flow.
        val addonUrls = searchModel.addonRepository.enabledAddons.first()
        // Trimmed and sorted so whitespace or addon order alone does not invalidate the cache. For
        // example, [" b", "a"] becomes ["a", "b"].
        val currentUrls = addonUrls.map { it.url.trim() }.sorted()
        // Skip the entire fetch when the URL set hasn't changed since the last completed
        // fetch and catalogs are already known.
        val isCacheValid = currentUrls == searchModel.lastAddonUrls &&
            (searchModel.movieSearchCatalogs.isNotEmpty() ||
                searchModel.seriesSearchCatalogs.isNotEmpty() ||
                searchModel.otherSearchCatalogs.isNotEmpty())
        if (isCacheValid) {
            // Catalogs unchanged — keep existing type-button state already in uiState.
            searchModel._uiState.update { it.copy(isLoading = false, error = null) }
            return
        }
        // Recorded before fetching. A rerun with the same URLs still fetches again if this run
        // finds no search catalogs, because the cache check also needs a non-empty catalog list.
        searchModel.lastAddonUrls = currentUrls
        // No addons enabled ends loading without an error. The stored catalog lists are cleared.
        if (addonUrls.isEmpty()) {
            searchModel.movieSearchCatalogs = mutableListOf()
            searchModel.seriesSearchCatalogs = mutableListOf()
            searchModel.otherSearchCatalogs = mutableListOf()
            searchModel._uiState.update { it.copy(isLoading = false, error = null) }
            return
        }
        // Concurrent fetches with per-addon error capture: each addon's success/
        // failure is kept in `results`, so failing addons don't hide the
        // catalogs of the ones that succeed.
        val results = coroutineScope {
            searchManifests(addonUrls, searchModel)
        }
        val movieCatalogs = mutableListOf<SearchCatalogEntry>()
        val seriesCatalogs = mutableListOf<SearchCatalogEntry>()
        val otherCatalogs = mutableListOf<SearchCatalogEntry>()
        var anySuccess = false
        var firstFailure: Throwable? = null
        // Pairs each addon with its result by position, so results must follow the order of
        // addonUrls. Any extra entries in the longer list are dropped.
        addonUrls.zip(results).forEach { (addon, outcome) ->
            anySuccess = anySuccess || outcome.isSuccess
            // Only the first failure is kept. Later failures are not reported.
            if (outcome.isFailure && firstFailure == null) firstFailure = outcome.exceptionOrNull()
            val manifest = outcome.getOrNull() ?: return@forEach
            // Search-eligible catalogs are identified by the `search` extra.
            manifest.catalogs.filter { catalog ->
                catalog.extra?.any { it.name == "search" } == true
            }.forEach { catalog ->
                when (catalog.type) {
                    "movie" -> movieCatalogs.add(SearchCatalogEntry(addon, catalog))
                    "series" -> seriesCatalogs.add(SearchCatalogEntry(addon, catalog))
                    else -> otherCatalogs.add(SearchCatalogEntry(addon, catalog))
                }
            }
        }
        searchModel.movieSearchCatalogs = movieCatalogs
        searchModel.seriesSearchCatalogs = seriesCatalogs
        searchModel.otherSearchCatalogs = otherCatalogs
        val failure = firstFailure
        // An error is set only when no addon succeeded. One success clears it even if every other
        // addon failed.
        val finalErr = if (!anySuccess && failure != null) {
            // Every addon failed — surface a single error so the UI can show
            // the error card instead of an empty type-button row.
            val msg = failure.message
            // "HTTP 404" gives HttpError(404). A suffix that does not parse, such as "HTTP x",
            // gives code 0.
            if (msg?.startsWith("HTTP ") == true) {
                app.selvivia.androidtv.domain.AddOnError.HttpError(
                    msg.removePrefix("HTTP ").toIntOrNull() ?: 0,
                )
            } else {
                app.selvivia.androidtv.domain.AddOnError.NetworkError(msg)
            }
        } else {
            null
        }
        searchModel._uiState.update { it.copy(isLoading = false, error = finalErr) }
    }
}
