/*
 * Private suspend helpers, each the body of one coroutine. Two coordinate work: a takeover on a
 * mutator mutex that then runs a block under its lock, and a channel dispatcher that keeps only
 * the newest handler running. The rest are app flows that read and update state owned by the view
 * model or controller passed in: episode switching, writing remote messages, opening hubs and
 * studios, loading catalogs and streams, saving library preferences and placing focus in
 * takeovers. Most follow the same order: publish a loading state, await repositories, publish the
 * final state, then start follow-up work.
 */
package androidx.compose.foundation

import android.content.Context
import androidx.compose.animation.core.MutatePriority as AnimationMutatePriority
import androidx.compose.animation.core.MutationInterruptedException
import androidx.compose.animation.core.MutatorMutex as AnimationMutatorMutex
import androidx.compose.foundation.gestures.PressGestureScopeImpl
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.series.SeriesProgressMutator
import app.selvivia.androidtv.domain.stream.parseRuntimeMinutes
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.playback.EpisodeFlowController
import app.selvivia.androidtv.playback.findAddonUrlForStreamUrl
import app.selvivia.androidtv.playback.loadStreamMediaItem
import app.selvivia.androidtv.playback.remote.RemoteMessage
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.player.VideoScaleMode
import app.selvivia.androidtv.ui.player.formatEpisodeSubtitle
import app.selvivia.androidtv.ui.player.selectedAudioIndex
import app.selvivia.androidtv.ui.screens.details.DetailsContext
import app.selvivia.androidtv.ui.screens.details.DetailsStreamsState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.StreamsTarget
import app.selvivia.androidtv.ui.screens.discover.CatalogOption
import app.selvivia.androidtv.ui.screens.discover.DiscoverViewModel
import app.selvivia.androidtv.ui.screens.hub.HubChipsSource
import app.selvivia.androidtv.ui.screens.hub.loadHubItems
import app.selvivia.androidtv.ui.screens.hub.resolveHubByRef
import app.selvivia.androidtv.ui.takeover.AudioFocusBook
import app.selvivia.androidtv.ui.takeover.StreamsFocusBook
import app.selvivia.androidtv.ui.takeover.focusFacet
import app.selvivia.androidtv.ui.takeover.focusFilter
import app.selvivia.androidtv.ui.takeover.focusTrack
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.errorMessage
import app.selvivia.androidtv.utils.filterItemsForMediaType
import app.selvivia.androidtv.utils.isEnglishLocale
import app.selvivia.androidtv.utils.preferredFirst
import app.selvivia.androidtv.utils.resolveLibraryKey
import app.selvivia.androidtv.utils.withNormalizedId
import app.selvivia.androidtv.utils.withoutLocalizableText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString
import java.io.BufferedWriter
import java.io.IOException
import java.net.Socket
import kotlin.coroutines.cancellation.CancellationException

// Takes over as the Default-priority mutator, cancelling the current one, and runs block under the lock.
private suspend fun <R> CoroutineScope.runMutation(mutatorMutex: MutatorMutex, block: suspend () -> R): R {
    // The receiver scope must carry a Job, or the non-null assertion throws. The mutator keeps
    // that job so a later mutation can cancel this coroutine.
    val mutator = MutatorMutex.Mutator(MutatePriority.Default, coroutineContext[Job]!!)
    // Registering before waiting on the lock lets the cancelled previous holder unwind and release
    // the mutex that withLock acquires next.
    mutatorMutex.tryMutateOrCancel(mutator)
    return mutatorMutex.mutex.withLock {
        try {
            block()
        } finally {
            // The slot is cleared only if it still holds this mutator, so a newer mutator that has
            // already taken over stays registered when this block finishes or is cancelled.
            mutatorMutex.currentMutator.compareAndSet(mutator, null)
        }
    }
}

/**
 * Handles each value received until the channel is closed and drained. Every handler is launched
 * as a child of the receiver scope and is not awaited here, and starting a new one cancels the
 * previous one.
 */
private suspend fun <T> CoroutineScope.launchForLatest(
    channel: Channel<T>,
    onLatest: suspend CoroutineScope.(T) -> Unit,
) {
    var job: Job? = null
    for (received in channel) {
        // prefer a newer value already queued behind this one
        val latest = channel.tryReceive().getOrNull() ?: received
        // Example: values 1 and 2 are queued. The loop receives 1, tryReceive takes 2, and only
        // the handler for 2 is launched, so 1 is dropped. With 1, 2 and 3 queued, 2 runs first and
        // is then replaced by a handler for 3.
        job?.cancel()
        job = launch { onLatest(latest) }
    }
}

/**
 * Does the same takeover as runMutation, but on the animation-core mutex, with the compare-and-set
 * loop written inline.
 */
private suspend fun <R> CoroutineScope.runAnimationMutation(
    mutatorMutex: AnimationMutatorMutex,
    block: suspend () -> R,
): R {
    val mutator = AnimationMutatorMutex.Mutator(coroutineContext[Job]!!)
    val currentMutator = mutatorMutex.currentMutator
    while (true) {
        val oldMutator = currentMutator.get()
        if (oldMutator != null) {
            val priority = AnimationMutatePriority.Default
            if (priority < priority) {
                throw CancellationException("Current mutation had a higher priority")
            }
        }
        // If another coroutine changed the slot between get and compareAndSet, the swap fails and
        // the loop re-reads the slot and tries again.
        if (currentMutator.compareAndSet(oldMutator, mutator)) {
            if (oldMutator != null) {
                // The old job is cancelled only after the swap succeeds, so only the coroutine
                // that won the slot interrupts it.
                oldMutator.job.cancel(MutationInterruptedException("Mutation interrupted"))
            }
            break
        }
    }
    return mutatorMutex.mutex.withLock {
        try {
            block()
        } finally {
            // As in runMutation, the slot is released only if no newer mutator replaced this one.
            currentMutator.compareAndSet(mutator, null)
        }
    }
}

/**
 * One PressGestureScopeImpl is created per call and reused for every gesture that awaitEachGesture
 * delivers. The handler also gets the outer scope, so it can launch work outside the pointer-event
 * scope.
 */
private suspend fun CoroutineScope.awaitTapGestures(
    pointerInputScope: PointerInputScope,
    onGesture: suspend AwaitPointerEventScope.(CoroutineScope, PressGestureScopeImpl) -> Unit,
) {
    val pressScope = PressGestureScopeImpl(pointerInputScope)
    pointerInputScope.awaitEachGesture { onGesture(this@awaitTapGestures, pressScope) }
}

/**
 * Starts one async per addon URL in the receiver scope and waits for all of them. Results keep the
 * order of addonUrls, an empty list gives an empty result, and a fetch that throws makes awaitAll
 * throw.
 */
private suspend fun <T> CoroutineScope.fetchFromAddons(
    addonUrls: List<String>,
    repository: AddonRepository,
    type: String,
    id: String,
    extra: Map<String, String>,
    fetch: suspend CoroutineScope.(AddonRepository, String, String, String, Map<String, String>) -> T,
): List<T> = addonUrls.map { url -> async { fetch(repository, type, id, url, extra) } }.awaitAll()

/**
 * Fetches a preview meta without videos, trailers or credits and writes it to the cache. The
 * finally block removes refreshKey from refreshingKeys on success, on failure and on early return,
 * so the key does not stay marked as refreshing.
 */
private suspend fun refreshMetaPreview(
    repository: MetaRepository,
    type: String,
    id: String,
    language: String?,
    refreshKey: String,
) {
    try {
        val extra = buildMap {
            put("skip", "videos,trailers,credits")
            // Only non-English requests send a language parameter.
            if (!MetaRepository.isEnglish(language)) {
                put("language", language!!)
            }
        }
        val result = repository.transport.fetchMeta("https://api.tvapp.example", type, id, extra)
        // A failed fetch or an empty response returns here without caching. The finally block
        // still clears the key.
        val meta = result.getOrNull()?.meta?.let { withNormalizedId(it) } ?: return
        repository.cacheStore.put(type, id, meta, false, language, false)
        AppLog.w("MetaRepo", "preview refresh OK: ${meta.name?.take(50)}", null)
    } catch (e: Exception) {
        AppLog.w("MetaRepo", "preview refresh failed: ${e.message}", null)
    } finally {
        repository.refreshingKeys.remove(refreshKey)
    }
}

/**
 * Loads another episode into the running player. The loading flag stays true for the whole switch
 * and is reset in finally, including on every early return.
 */
private suspend fun switchEpisode(controller: EpisodeFlowController, video: Video, player: ExoPlayer) {
    controller._isLoadingEpisodeSwitch.value = true
    try {
        val launchState = controller.session.launchState
        val id = video.id ?: return
        val contentType = launchState.contentType ?: return
        val streamGroups = launchState.streamGroups
        // Chooses the addon in this order: the one that served the current stream, then the first
        // stream group's addon, then a non-blank transportUrl. If none is found, the switch ends
        // without changes.
        val addonUrl = findAddonUrlForStreamUrl(launchState.currentStream?.url, streamGroups)
            ?: streamGroups.firstOrNull()?.addonUrl
            ?: launchState.transportUrl?.takeIf { !it.isBlank() }
            ?: return
        val response = controller.addonRepository.fetchStreams(
            addonUrl, contentType, id, emptyMap(), video.seasonRelativeEpisode
        )
        val streams = response.getOrNull()?.streams ?: emptyList()
        // stay on the same binge group when possible, else take the first direct-playable stream
        val bingeGroup = launchState.currentStream?.behaviorHints?.bingeGroup
        // Example: the current group is x and the streams are A (x, not direct), B (y, direct) and
        // C (x, direct), so C is picked. If the current stream has no group, B is picked.
        val stream = (if (bingeGroup != null) {
            streams.firstOrNull { it.behaviorHints?.bingeGroup == bingeGroup && it.isDirectPlayable() }
        } else {
            null
        }) ?: streams.firstOrNull { it.isDirectPlayable() }
        if (stream == null) {
            // When no stream can be played directly, playback resumes on the item that is already
            // loaded.
            player.play()
            return
        }
        val url = stream.url ?: return
        val subtitle = formatEpisodeSubtitle(video)
        val videoId = video.id
        val addonName = launchState.addonNameByUrl[addonUrl]?.takeIf { !it.isBlank() }
            ?: controller.addonRepository.displayNameFromUrl(addonUrl)
        // The new state keeps only this addon's streams as its single stream group.
        val newState = launchState.copy(
            url = url,
            subtitle = subtitle,
            transportUrl = addonUrl,
            contentId = id,
            currentStream = stream,
            streamGroups = listOf(AddonStreamGroup(addonUrl, addonName, streams)),
        )
        val attemptController = controller.attemptController
        // The launch state is replaced before switchStream, so the index below refers to the new
        // stream list.
        controller.session.launchState = newState
        attemptController._episodeArrivedViaSwap.value = true
        controller.consecutiveAutoAdvanceCount.value = 0
        // Falls back to index 0 if the chosen stream is not found in the list.
        val streamIndex = streams.indexOf(stream).takeIf { it >= 0 } ?: 0
        controller.session.switchStream(streamIndex)
        attemptController.onStreamSwitch()
        controller.trackController.clearSubtitles()
        controller.pendingLoadLog.set(true)
        // A load error goes to the attempt controller instead of preparing the player.
        // beginAttempt below runs in both cases.
        val loadError = loadStreamMediaItem(
            player, controller.context, controller.diagnosticReporter, newState.url, newState
        )
        if (loadError == null) {
            player.prepare()
            player.play()
        } else {
            attemptController.onStreamLoadFailed(loadError)
        }
        attemptController.beginAttempt(0L, true)
        val libraryKey = videoId?.let {
            // The library key uses the content type and parent id from the launch state as it was
            // before the swap.
            resolveLibraryKey(it, launchState.contentType ?: "", launchState.parentId)
        }
        if (libraryKey != null && videoId != null) {
            controller.libraryViewModel.setCurrentEpisode(libraryKey, videoId, video.title, video.episodeId)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops normally instead of being logged and
        // resuming playback.
        throw e
    } catch (e: Exception) {
        AppLog.w("EpisodeFlow", "episode switch failed: ${e.message}", null)
        player.play()
    } finally {
        controller._isLoadingEpisodeSwitch.value = false
    }
}

/**
 * Writes each message as one JSON line and flushes after each one, so the receiver gets it right
 * away. The loop ends when the channel closes.
 */
private suspend fun serveRemoteWrites(
    writer: BufferedWriter,
    socket: Socket,
    channel: Channel<RemoteMessage>,
    phone: String,
) {
    try {
        for (msg in channel) {
            writer.write(NetworkClients.json.encodeToString(msg))
            writer.write("\n")
            writer.flush()
        }
    } catch (e: IOException) {
        AppLog.w("TvRemote", "Write to phone $phone failed — ${e.message}", null)
        // After a write failure the socket is closed, and any error from close is ignored.
        // Exceptions other than IOException propagate.
        runCatching { socket.close() }
    }
}

/**
 * Finds the studios hub among the app's hubs, loads its items and opens the item whose slug
 * matches. If the hub is missing, its items fail to load or no slug matches, the miss is logged
 * and onFallback runs.
 */
private suspend fun openStudioChip(
    context: Context,
    appViewModel: AppViewModel,
    chipName: String,
    slug: String,
    onFallback: () -> Unit,
    onOpenHubItem: (String, HubItem, List<*>?) -> Unit,
) {
    val container = (context.applicationContext as SelviViaApplication).container
    val studiosHub = resolveHubByRef("studios", appViewModel.hubs.value)
    val hub = if (studiosHub == null) {
        null
    } else {
        // A load failure becomes null through getOrNull, which sends the flow to the fallback.
        loadHubItems(container.genreScreenRepository, container.catalogRepository, studiosHub).getOrNull()
    }
    val item = hub?.items?.firstOrNull { it.slug == slug }
    if (hub != null && item != null) {
        onOpenHubItem("studios", item, hub.presetOrder)
    } else {
        AppLog.w(
            "SelviViaApp",
            "studio chip '$chipName': slug=$slug not in the studios hub (items loaded=${hub != null}) — companies drill-in",
            null
        )
        onFallback()
    }
}

/**
 * Sets or replaces the title entry in the item's subtitle overrides, since adding a pair to a map
 * replaces an existing key. Nothing happens if the library has no item for the key.
 */
private suspend fun saveSubtitleTrack(
    model: PlayerLibraryViewModel,
    contentId: String,
    contentType: String,
    parentId: String?,
    trackTitle: String,
) {
    val key = resolveLibraryKey(contentId, contentType, parentId)
    val item = model.libraryRepository.getItem(key) ?: return
    val overrides = item.subtitleTrackOverrides + ("title" to trackTitle)
    model.libraryRepository.upsertItem(item.copy(subtitleTrackOverrides = overrides))
    // The item is read again after the upsert, so the server receives what the repository stored.
    val current = model.libraryRepository.getItem(key) ?: return
    model.pushItemToServer(current, null)
}

/**
 * Stores the lowercase name of the mode, so a constant named FIT would be saved as fit. It reads
 * the item again and pushes it to the server in the same way as saveSubtitleTrack.
 */
private suspend fun saveVideoScaleMode(
    model: PlayerLibraryViewModel,
    mode: VideoScaleMode,
    contentId: String,
    contentType: String,
    parentId: String?,
) {
    val key = resolveLibraryKey(contentId, contentType, parentId)
    val item = model.libraryRepository.getItem(key) ?: return
    model.libraryRepository.upsertItem(item.copy(videoScaleMode = mode.name.lowercase()))
    val current = model.libraryRepository.getItem(key) ?: return
    model.pushItemToServer(current, null)
}

/**
 * Builds the ordered list of enabled addons that support streams, with the preferred addon first.
 * It then publishes an empty streams state for the target and starts loading if at least one addon
 * exists.
 */
private suspend fun openStreams(
    model: DetailsViewModel,
    target: StreamsTarget,
    loadStreams: suspend CoroutineScope.(
        addons: List<Addon>,
        addonNames: Map<String, String>,
        target: StreamsTarget,
        video: Video?,
        addonUrls: List<String>,
        maxBitrateMbps: Int,
        runtimeMinutes: Int?,
    ) -> Unit,
) {
    val state = model._uiState
    val raw = model.addonRepository
    val repository = model.userSettingsRepository

    val profile = repository.activeProfile.first()
    // Missing profile, settings or preference all become an empty string.
    val preferred = profile?.settings?.preferredAutoplayAddon ?: ""

    // first() takes the current snapshot of the enabled addons and does not keep collecting.
    val streamAddons = raw.enabledAddons.map { addons -> addons.filter { it.supportsResource("stream") } }.first()
    val enabled = preferredFirst(preferred, streamAddons)
    val addonUrls = enabled.map { it.url }
    val addonNames = enabled.associate { it.url to raw.displayName(it) }

    // Retries if another writer changed the UI state between the read and compareAndSet. Only the
    // streams field is replaced, so concurrent edits to other fields are kept.
    while (true) {
        val current = state.value
        // This is null when the preference is blank or matches none of the enabled addons.
        val preferredUrl = enabled.firstOrNull { !it.id.isBlank() && it.id == preferred }?.url
        if (state.compareAndSet(current, current.copy(streams = DetailsStreamsState(
            target,
            emptyList(),
            addonNames,
            emptyList(),
            enabled.size,
            preferredUrl,
            null,
            null
        )))) break
    }

    // The empty state is already published at this point, so with no addons the UI shows zero
    // sources rather than earlier streams.
    if (enabled.isEmpty()) return

    val maxBitrateMbps = repository.maxBitrateMbps.first()
    finishOpenStreams(model, target, addonUrls, enabled, addonNames, maxBitrateMbps, loadStreams)
}

private suspend fun finishOpenStreams(
    model: DetailsViewModel,
    target: StreamsTarget,
    addonUrls: List<String>,
    enabledAddons: List<Addon>,
    addonNames: Map<String, String>,
    maxBitrateMbps: Int,
    loadStreams: suspend CoroutineScope.(
        addons: List<Addon>,
        addonNames: Map<String, String>,
        target: StreamsTarget,
        video: Video?,
        addonUrls: List<String>,
        maxBitrateMbps: Int,
        runtimeMinutes: Int?,
    ) -> Unit,
) {
    val meta = model._uiState.value.meta
    // Uses the target's own video first, otherwise the meta video whose id equals the target's
    // content id. Runtime comes from that video, else it is parsed from the meta's runtime text.
    val videoMeta = target.video ?: meta?.videos?.firstOrNull { it.id == target.contentId }
    val runtimeMinutes = videoMeta?.runtime ?: parseRuntimeMinutes(meta?.runtime)
    // Under supervisorScope, a failing child launched by loadStreams does not cancel its siblings.
    // This call returns only after all of those children finish.
    supervisorScope {
        loadStreams(enabledAddons, addonNames, target, videoMeta, addonUrls, maxBitrateMbps, runtimeMinutes)
    }
}

private suspend fun setReaction(
    model: DetailsViewModel,
    contentType: String,
    contentId: String,
    reaction: Int?,
    context: DetailsContext,
    previousReaction: Int?,
) {
    // If saving fails and the same details screen is still open, the shown reaction is rolled
    // back.
    val saved = model.reactionsRepository.set(contentType, contentId, reaction)
    // roll back the shown reaction if saving failed while the same details are still open
    if (!saved && model.lastContext == context) {
        model._uiState.update {
            // Reverts only while the shown reaction is still the one being saved, so a newer
            // choice made in the meantime is kept.
            if (it.reaction == reaction) it.copy(reaction = previousReaction) else it
        }
    }
}

/**
 * Publishes a loading state and picks the media type. It then gets the chip items, either one
 * fixed item or the source's loader, publishes an error, empty or full state, and finally applies
 * the selected chip.
 */
private suspend fun initializeHub(source: HubChipsSource, model: DiscoverViewModel) {
    val state = model._uiState
    val initial = state.value
    state.value = initial.copy(loading = true, hubError = null)

    val mediaTypeOptions = model.fixedMediaTypes()
    val selectedType = if (!model.mediaFilterEnabled) {
        // When filtering is off, or the saved type is not among the options, the last option is
        // selected.
        mediaTypeOptions.last()
    } else {
        val saved = model.savedMediaTypeFilter()
        mediaTypeOptions.find { it.type == saved } ?: mediaTypeOptions.last()
    }

    val fixedItem = source.fixedItem
    val hubList: CatalogSourceMeta.Hub?
    if (fixedItem != null) {
        hubList = null
    } else {
        // A source without a loader yields a null result, which is handled as a failure with the
        // generic message.
        val result = source.itemsLoader?.invoke()
        hubList = result?.getOrNull()

        if (hubList == null) {
            AppLog.w(
                "DiscoverVM",
                "initializeHub: item list failed for ${source.systemKey}: ${result?.exceptionOrNull()?.message}",
                null
            )
            val error = result?.exceptionOrNull()?.let { errorMessage("Failed to load", it) } ?: "Failed to load"
            // Each publish copies from the initial state, so the loading flag set above is
            // replaced.
            state.value = initial.copy(
                loading = false, options = mediaTypeOptions, selected = selectedType, hubError = error
            )
            return
        }

        if (hubList.items.isEmpty()) {
            state.value = initial.copy(
                loading = false,
                options = mediaTypeOptions,
                selected = selectedType,
                hubItems = emptyList(),
                hubError = null
            )
            return
        }
    }

    // On this path hubList cannot be null, since the null and empty cases returned above.
    val items = if (fixedItem != null) listOf(fixedItem) else hubList!!.items
    val publishedOrder = if (fixedItem != null) source.presetOrder else hubList!!.presetOrder
    model.hubPresetOrder = publishedOrder

    // seed the chip from a pending anchor's item slug, else keep the preserved index
    val seedIndex = model.pendingAnchor?.hubItemSlug?.let { slug ->
        items.indexOfFirst { it.slug == slug }.takeIf { it >= 0 }
    }
    // The anchor is cleared even when its slug matched no item.
    model.pendingAnchor = null // consumed
    val desiredIndex = seedIndex ?: initial.appliedHubItemIndex
    // Example: with 3 items and a desired index of 5, the index becomes 2. The lower bound of 0
    // keeps the range valid even for an empty list.
    val coercedIndex = desiredIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0))

    state.value = initial.copy(
        loading = false,
        options = mediaTypeOptions,
        selected = selectedType,
        hubItems = items,
        appliedHubItemIndex = coercedIndex,
        hubError = null
    )
    // The chip is applied only after the state holding the items is published.
    model.applyHubItem(coercedIndex)
}

private suspend fun loadCatalog(
    model: DiscoverViewModel,
    option: CatalogOption,
    genre: String?,
    mediaType: String,
    gridQuery: String?,
) {
    val state = model._uiState
    state.value = state.value.copy(catalogLoading = true, error = null, canLoadMore = true)

    val extra = if (genre != null) mapOf("genre" to genre) else emptyMap()
    val def = option.definition
    // List-style sources go through fetchGridContent with the query, and all other sources go
    // through fetchContent with the optional genre.
    val result = when (def.source) {
        "mdblist", "trakt", "preset", "tmdb", "keyword", "recs" ->
            model.catalogRepository.fetchGridContent(def, gridQuery)
        else -> model.catalogRepository.fetchContent(def, extra)
    }
    // If this load was cancelled during the fetch, it stops here before writing any state.
    currentCoroutineContext().ensureActive()

    val content = result.getOrNull()
    val rows = content?.items ?: emptyList()
    // An error reported inside the content takes priority over the exception message.
    val error = content?.error ?: result.exceptionOrNull()?.let { errorMessage("Failed to load catalog", it) }

    if (def.source == "addon") {
        // The cursor counts unfiltered rows, so the next page skips what the addon returned rather
        // than what is shown.
        model.addonSkipCursor = rows.size
    }

    val displayed = filterItemsForMediaType(mediaType, rows)
    if (displayed.size != rows.size) {
        AppLog.w(
            "DiscoverVM",
            "loadCatalog: media filter '$mediaType' kept ${displayed.size}/${rows.size} on '${def.name}'",
            null
        )
    }
    if (displayed.isEmpty() && rows.isNotEmpty() && def.source == "addon") {
        AppLog.w("DiscoverVM", "loadCatalog: '${def.name}' page 1 filtered to empty under '$mediaType'", null)
    }

    val focused = displayed.firstOrNull()
    val englishLocale = isEnglishLocale()
    // On non-English locales, localizable text is removed from the displayed focused item unless
    // it is already enriched.
    val shouldStripForDisplay = focused != null && !englishLocale && !focused.catalogEnriched
    val displayedFocused = if (shouldStripForDisplay) withoutLocalizableText(focused!!) else focused

    currentCoroutineContext().ensureActive()
    state.value = state.value.copy(
        catalogLoading = false,
        error = error,
        items = displayed,
        focused = displayedFocused,
        canLoadMore = def.source == "addon"
    )

    // addon page 1 returned nothing: remember its id for this media type
    if (def.source == "addon" && genre == null && error == null && displayed.isEmpty()) {
        val id = def.id
        // Only movie and series are tracked. Because each id is added at most once per type, the
        // catalog refresh runs once per new empty id.
        if (mediaType == "movie" || mediaType == "series") {
            val empties = model.addonEmptyIds[mediaType] ?: emptySet()
            if (id !in empties) {
                model.addonEmptyIds = model.addonEmptyIds + (mediaType to empties + id)
                model.refreshCatalogsIfOptionsChanged(mediaType)
            }
        }
    }

    // The view model receives the unstripped focused item, while the state shows the stripped
    // copy.
    if (focused != null) model.setFocusedItem(focused)
    if (def.source == "addon" && displayed.isNotEmpty()) {
        val profile = model.userSettingsRepository.activeProfile.first()
        if (profile?.settings?.showRatingsOnPosters == true) {
            // Enrichment starts only for addon results when poster ratings are enabled. It runs in
            // the view model's scope, so it continues after this call returns.
            model.enrichmentManager.startEnrichment("discover", displayed, model.viewModelScope) { id, enriched ->
                model.applyEnrichment(id, enriched)
            }
        }
    }
}

/**
 * With no tracks, focus goes to the first facet. Otherwise the selected track index is stored in
 * the focus book and that track receives focus.
 */
private suspend fun audioTakeoverContent(
    tracks: List<Any>,
    focusBook: AudioFocusBook,
    facetListState: LazyListState,
    facetItems: List<Any>,
    trackListState: LazyListState,
    trackItems: List<Any>,
) {
    AppLog.w("AudioPicker", "Takeover opened: tracks=${tracks.size} selected=${selectedAudioIndex(tracks)}", null)
    if (tracks.isEmpty()) {
        focusFacet(facetListState, facetItems, 0)
    } else {
        val selectedIndex = selectedAudioIndex(tracks)
        focusBook.trackIndex = selectedIndex
        focusTrack(tracks, trackListState, trackItems, selectedIndex)
    }
}

/**
 * Focuses the streams filters, starting from index 0.
 */
private suspend fun focusStreamsFilter(
    focusBook: StreamsFocusBook,
    onFocus: () -> Unit,
    listState: LazyListState,
    items: List<Any>,
    requester: FocusRequester,
    filters: List<Any>,
) {
    focusFilter(focusBook, onFocus, listState, items, requester, filters, 0)
}
