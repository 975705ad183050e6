/*
 * Drives a TV board screen of catalog rows with a focused hero item on top. Catalog definitions
 * come either from the repository's home or custom-screen rows (loadBoard, refreshCatalogs) or
 * from an envelope loader (loadEnvelope). applyDefinitions turns them into one BoardRowState per
 * definition, index-aligned with catalogDefinitions. Row content is then fetched lazily around the
 * active row, at most three fetches at a time, and empty results can chain into further rows. All
 * screen state lives in _uiState. In-flight work is tracked in job maps keyed by row index or row
 * key, and cancelAllRowWork and setMediaTypeFilter tear that work down before rows are rebuilt.
 */
package app.selvivia.androidtv.ui.screens.board

import android.app.Application
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.ReactionsRepository
import app.selvivia.androidtv.data.RowEnrichmentManager
import app.selvivia.androidtv.data.SavedCollectionRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.repository.CatalogRepository
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.isEnglishLocale
import app.selvivia.androidtv.utils.mediaTypeMatchesFilter
import app.selvivia.androidtv.domain.stremio.withLocalizedPoster
import app.selvivia.androidtv.ui.screens.withEpisodeOverlay
import app.selvivia.androidtv.utils.errorMessage
import app.selvivia.androidtv.utils.filterHidden
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.coroutineContext
import app.selvivia.androidtv.domain.stremio.withoutLocalizableText
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.withNormalizedId

/**
 * customScreenId null means the board shows the home rows. ownsMediaFilter decides whether the
 * filter is seeded from the active profile, and whether a filter change re-anchors on the first
 * content row or on the last active row.
 */
class BoardViewModel(
    application: Application,
    internal val catalogRepository: CatalogRepository,
    private val metaRepository: MetaRepository,
    internal val userSettingsRepository: UserSettingsRepositoryImpl,
    savedCollectionRepository: SavedCollectionRepository,
    internal val reactionsRepository: ReactionsRepository,
    private val customScreenId: Int?,
    private val ownsMediaFilter: Boolean = false,
) : AndroidViewModel(application) {

    companion object {
        /** Sources whose rows are filled locally rather than fetched as catalog content. */
        val NON_CONTENT_SOURCES = listOf("hub", "watchlist", "saved_collections", "library")

        /** Applies the localized poster for [type]/[id] to every row's items, copying only rows that changed. */
        @JvmStatic
        fun withLocalizedPoster(type: String, id: String, poster: String?, rows: List<BoardRowState>): List<BoardRowState> =
            rows.map { row ->
                val items = withLocalizedPoster(type, id, poster, row.items)
                // The check is by reference, so a row is copied only when the item-level call
                // returned a different list. Rows that do not contain the item keep their
                // instance.
                if (items !== row.items) row.copy(items = items) else row
            }
    }

    internal var enrichedLocaleTag: String? = null
    /**
     * Stored by loadEnvelope together with lastEnvelopeKey each time a new envelope starts
     * loading.
     */
    internal var envelopeLoader: (suspend () -> List<CatalogDefinition>)? = null
    /**
     * Index of the first definition whose source is a content source. The hero is seeded from this
     * row. It is null when no such row exists, and loadEnvelope clears it.
     */
    private var heroAnchorRowIndex: Int? = null
    /**
     * Written by onActiveRowChanged. setMediaTypeFilter re-anchors here when this board does not
     * own the filter.
     */
    private var lastActiveCatalogIndex: Int? = null
    /**
     * Compared against each loader's key, so a load started for an older envelope cannot write its
     * result or its error.
     */
    internal var lastEnvelopeKey: String? = null
    internal var loadJob: Job? = null
    /**
     * Null until a filter is set. "mixed" is stored as is, but it is sent to the repository as no
     * filter.
     */
    internal var mediaTypeFilter: String? = null
    /**
     * Holds the single hero lookup. Each focus change cancels the previous one.
     */
    private var metaFetchJob: Job? = null

    /**
     * Writes that depend on the current rows go through update, so that concurrent row fetches do
     * not overwrite each other. Full resets assign value directly.
     */
    internal val _uiState = MutableStateFlow(BoardUiState())
    val uiState: StateFlow<BoardUiState> = _uiState.asStateFlow()

    /**
     * The upstream collection is stopped 2 ms after the last subscriber leaves, and the list
     * starts empty.
     */
    val savedCollections: StateFlow<List<SavedCollection>> =
        savedCollectionRepository.collections
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(2), emptyList())

    /**
     * Keyed by rowKey ("catalog_<id>"). At most one load-more job runs per row, because loadMore
     * cancels the previous one.
     */
    private val loadMoreJobs = LinkedHashMap<String, Job>()
    /**
     * After a first-page fetch this holds the unfiltered item count, keyed by rowKey. It is
     * cleared whenever rows are reset.
     */
    internal val addonSkipCursors = LinkedHashMap<String, Int>()
    internal val addonEmptyPageStreaks = LinkedHashMap<String, Int>()

    /**
     * The two flags are combined in awaitScrollSettled. Hero writes from fetchFullMeta wait until
     * both are false.
     */
    val verticalScrolling = MutableStateFlow(false)
    val rowScrolling = MutableStateFlow(false)

    // At most three row fetches run at once.
    internal val loadSemaphore = Semaphore(3)
    /**
     * Index i here is the definition for row i of _uiState. The row-fetch and watchlist job maps
     * use the same indexes.
     */
    internal var catalogDefinitions: List<CatalogDefinition> = emptyList()
    private val rowLoadJobs = LinkedHashMap<Int, Job>()
    private val watchlistJobs = LinkedHashMap<Int, Job>()
    internal val enrichmentManager = RowEnrichmentManager(metaRepository)

    internal val _watchlistEnriched = MutableStateFlow<Map<String, MetaPreview>>(emptyMap())
    val watchlistEnriched: StateFlow<Map<String, MetaPreview>> = _watchlistEnriched.asStateFlow()

    internal val enrichInFlight = LinkedHashSet<String>()
    internal val enrichFailed = LinkedHashSet<String>()

    /**
     * The first launch seeds from the profile as it is now. The second launch drops that current
     * value, so only later profile switches reseed and the first profile is not applied twice.
     */
    init {
        viewModelScope.launch { seedMediaFilterIfNeeded() }
        viewModelScope.launch {
            userSettingsRepository.activeProfile.drop(1).collect { seedMediaFilterIfNeeded() }
        }
    }

    /**
     * Builds the board rows for a fetched catalog definition list, loads the
     * first content row (the hero anchor) and then starts the batch loading
     * from that row.
     */
    private suspend fun applyDefinitions(definitions: List<CatalogDefinition>) {
        // With no definitions the board shows its empty state at once. No anchor row is fetched
        // and no rows are scheduled.
        if (definitions.isEmpty()) {
            catalogDefinitions = definitions
            _uiState.value = _uiState.value.copy(isLoading = false, rows = emptyList(), noCatalogs = true)
            return
        }

        catalogDefinitions = definitions
        // Pairs each definition with its index and picks the first content source. For example,
        // with sources [hub, watchlist, addon, addon] the anchor is index 2.
        val anchor = definitions.mapIndexed { i, d -> i to d }
            .firstOrNull { (_, d) -> d.source !in NON_CONTENT_SOURCES }
        heroAnchorRowIndex = anchor?.first

        val rows = definitions.mapIndexed { idx, def ->
            val isLocal = def.source == "hub" || def.source == "saved_collections"
            BoardRowState(
                definitionId = def.id,
                name = def.name,
                mediaType = def.mediaType,
                source = def.source,
                sourceId = def.sourceId,
                sort = def.sort,
                items = emptyList(),
                contentState = when {
                    isLocal -> ContentState.Loaded
                    // The anchor row is marked Loading before its fetch starts. onActiveRowChanged
                    // only claims Unloaded rows, so it skips the anchor instead of fetching it a
                    // second time.
                    anchor != null && idx == anchor.first -> ContentState.Loading
                    else -> ContentState.Unloaded
                },
                error = null,
                isLoadingMore = false,
                hasMoreItems = def.source != "saved_collections",
                rowKey = "catalog_${def.id}",
                sourceMeta = def.sourceMeta,
            )
        }

        _uiState.value = _uiState.value.copy(isLoading = true, rows = rows, noCatalogs = false)

        definitions.forEachIndexed { idx, def ->
            if (def.source == "watchlist" || def.source == "library") observeWatchlistRow(idx, def)
        }

        if (anchor != null) {
            // The anchor is fetched inline, outside loadSemaphore. applyDefinitions therefore
            // suspends, with isLoading true, until the anchor row and any hero seeding from it
            // have run.
            fetchRowContent(anchor.first, anchor.second)
        }

        _uiState.update { it.copy(isLoading = false) }
        // The window starts at the anchor, or at 0 when there is no content row. Because the
        // anchor is already Loading, this schedules the rows after it.
        onActiveRowChanged(anchor?.first ?: 0)
    }

    /** Seeds the media-type filter from the active profile's saved grid filter. */
    internal suspend fun seedMediaFilterIfNeeded() {
        // Boards that do not own the filter never take it from the profile.
        if (!ownsMediaFilter) return
        val profile = userSettingsRepository.activeProfile.first()
        val saved = profile?.settings?.gridMediaTypeFilter
        // A missing or unrecognised saved value falls back to "mixed".
        val filter = saved?.takeIf { it in setOf("mixed", "movie", "series") } ?: "mixed"
        // The second condition makes the first call apply the filter even when the UI state
        // already shows the same value, because mediaTypeFilter starts null and setMediaTypeFilter
        // is a no-op on an unchanged value.
        if (filter != _uiState.value.mediaTypeFilter || mediaTypeFilter == null) {
            _uiState.update { it.copy(mediaTypeFilter = filter) }
            setMediaTypeFilter(filter)
        }
    }

    /** Waits up to a second for vertical and row scrolling to stop. */
    private suspend fun awaitScrollSettled() {
        val settled = withTimeoutOrNull(1000L) {
            // combine emits the current pair right away, so the wait returns at once when neither
            // list is scrolling. Otherwise it returns on the first emission where both flags are
            // false.
            combine(verticalScrolling, rowScrolling) { vertical, row -> !vertical && !row }.first { it }
        }
        // A timeout does not block the write. The caller goes on after one second either way.
        if (settled == null) {
            AppLog.w("BoardHero", "scroll-settle gate timed out; hero write proceeding", null)
        }
    }

    /**
     * Cancels and forgets every job, the paging cursors and the enrichment work. It leaves
     * _uiState and catalogDefinitions untouched, so callers reset those themselves.
     */
    internal fun cancelAllRowWork() {
        loadJob?.cancel()
        metaFetchJob?.cancel()
        loadMoreJobs.values.forEach { it.cancel() }
        loadMoreJobs.clear()
        addonSkipCursors.clear()
        addonEmptyPageStreaks.clear()
        rowLoadJobs.values.forEach { it.cancel() }
        rowLoadJobs.clear()
        watchlistJobs.values.forEach { it.cancel() }
        watchlistJobs.clear()
        enrichmentManager.clear()
    }

    /**
     * Resolves the full preview for [preview] (cache first, then the meta
     * endpoint) and writes it to the hero if that item is still focused.
     */
    private suspend fun fetchFullMeta(preview: MetaPreview, video: Video?) {
        val type = preview.type
        // Collections and items without a type get no full-meta lookup.
        if (type == null || type == "collection") return
        val id = preview.id ?: return
        val english = isEnglishLocale()

        val cached = metaRepository.getCachedPreview(type, id)
        if (cached != null) {
            awaitScrollSettled()
            // Focus is checked again after the scroll wait, because the user may have moved to
            // another item. A result for an item that is no longer focused is dropped.
            if (_uiState.value.focusedItem?.id == id) {
                // With an English locale, the cached fields backfill the catalog preview.
                // Otherwise the cached preview replaces it, and its poster is also written into
                // every row's copy of the item.
                val merged = if (english) preview.mergeBackfill(cached) else cached
                val shown = if (video != null) merged.withEpisodeOverlay(video) else merged
                _uiState.value = _uiState.value.copy(
                    rows = withLocalizedPoster(type, id, if (english) null else cached.poster, _uiState.value.rows),
                    focusedItem = shown,
                )
            }
            return
        }

        val meta = metaRepository.getMetaPreview(type, id).getOrNull()?.meta?.let { it.withNormalizedId() }
        if (meta != null) {
            val fullItem = meta.toPreview()
            // Non-English results are marked catalogEnriched. A later focus of that item then
            // keeps its text and skips another fetch when the cache misses.
            val merged = if (english) preview.mergeBackfill(fullItem) else fullItem.copy(catalogEnriched = true)
            val shown = if (video != null) merged.withEpisodeOverlay(video) else merged
            awaitScrollSettled()
            if (_uiState.value.focusedItem?.id == id) {
                _uiState.value = _uiState.value.copy(
                    rows = withLocalizedPoster(type, id, if (english) null else fullItem.poster, _uiState.value.rows),
                    focusedItem = shown,
                )
            }
            return
        }

        // No metadata: keep the catalog item on the hero, marked so it is not re-fetched.
        awaitScrollSettled()
        // Neither the cache nor the endpoint gave metadata, so the catalog item is kept and
        // flagged catalogEnriched. This stops setFocusedItem from trying again after a cache miss.
        if (_uiState.value.focusedItem?.id == id) {
            val marked = preview.copy(catalogEnriched = true)
            _uiState.value = _uiState.value.copy(
                focusedItem = if (video != null) marked.withEpisodeOverlay(video) else marked,
            )
        }
    }

    internal suspend fun fetchRowContent(index: Int, definition: CatalogDefinition) {
        // The filter is captured before the suspending fetch, so the check below can tell whether
        // it changed meanwhile.
        val requestedFilter = mediaTypeFilter
        // "mixed" is sent as null, meaning no media-type restriction.
        val result = catalogRepository.fetchGridContent(definition, requestedFilter?.takeIf { it != "mixed" })
        // A cancelled row job stops here before touching state or paging cursors.
        coroutineContext.ensureActive()
        // The filter changed while fetching: this result is stale.
        if (requestedFilter != mediaTypeFilter) return

        val content = result.getOrNull()
        // Hidden ids are read once per fetch. Items with those ids are removed before the row is
        // written.
        val items = filterHidden(content?.items ?: emptyList(), userSettingsRepository.hiddenIds.first().toSet())
        val error = content?.error
            ?: result.exceptionOrNull()?.let { errorMessage("Failed to load catalog", it) }

        if (definition.source == "addon" && content != null) {
            val rowKey = "catalog_${definition.id}"
            // The skip cursor starts at the unfiltered page size, so later pages continue after
            // every fetched item, including hidden ones. Any empty-page streak for the row is
            // reset.
            addonSkipCursors[rowKey] = content.unfilteredCount
            addonEmptyPageStreaks.remove(rowKey)
        }

        val english = isEnglishLocale()
        coroutineContext.ensureActive()

        var heroCandidate: MetaPreview? = null
        _uiState.update { state ->
            val rows = state.rows.toMutableList()
            // Guards against an index outside the current rows list. A missing index writes no row
            // but still runs the hero logic.
            if (index < rows.size) {
                rows[index] = rows[index].copy(
                    items = items,
                    contentState = if (error != null && items.isEmpty()) ContentState.Error else ContentState.Loaded,
                    error = error,
                    hasMoreItems = definition.source == "addon",
                )
            }
            val anchorIndex = heroAnchorRowIndex
            val anchorRow = anchorIndex?.let { rows.getOrNull(it) }
            // A still-Loading anchor does not count as empty. Only a missing row, an Error row or
            // a Loaded row with no items lets other rows seed the hero.
            val anchorEmpty = anchorRow == null ||
                anchorRow.contentState == ContentState.Error ||
                (anchorRow.contentState == ContentState.Loaded && anchorRow.items.isEmpty())

            // Seed the hero only while nothing is focused: from the anchor row
            // (or the first loaded content row), or from this row when the
            // anchor row turned out empty.
            val candidate = when {
                // An existing focus is never replaced here. For example, with the anchor at 2
                // still loading, a finished row 4 yields no candidate. If the anchor row had
                // errored, row 4's first item would become the hero.
                state.focusedItem != null -> null
                anchorIndex == null || index == anchorIndex ->
                    items.firstOrNull() ?: rows.firstOrNull {
                        it.source !in NON_CONTENT_SOURCES &&
                            it.contentState == ContentState.Loaded &&
                            it.items.isNotEmpty()
                    }?.items?.firstOrNull()
                anchorEmpty -> items.firstOrNull()
                else -> null
            }
            heroCandidate = candidate

            state.copy(
                rows = rows,
                focusedItem = when {
                    candidate == null -> state.focusedItem
                    // Unenriched catalog text is stripped for non-English users, matching
                    // setFocusedItem.
                    !english && !candidate.catalogEnriched -> candidate.withoutLocalizableText()
                    else -> candidate
                },
            )
        }

        // A row that loaded cleanly but empty may leave the filtered board blank, so the next row
        // is tried.
        if (error == null && items.isEmpty()) {
            maybeDrainNextRow()
        }

        val hero = heroCandidate
        // The meta fetch, including its scroll wait of up to one second, runs inside this row
        // coroutine. When the call comes from a semaphore-guarded job, the permit stays held until
        // it returns.
        if (hero != null && !hero.catalogEnriched) {
            fetchFullMeta(hero, null)
        }

        // Only addon rows with items are enriched.
        if (definition.source != "addon" || items.isEmpty()) return

        val settings = userSettingsRepository.activeProfile.first()?.settings
        val wantsRatings = settings?.showRatingsOnPosters ?: false
        // Without a profile, ratings default to off and coming-soon badges default to on.
        val wantsComingSoon = settings?.showComingSoonOnPosters ?: true
        if (wantsRatings || wantsComingSoon) {
            val rowKey = "catalog_${definition.id}"
            enrichmentManager.startEnrichment(rowKey, items, viewModelScope, enrichmentCallback(rowKey, "fetchRow"))
        }
    }

    /** Puts each enriched preview in place of the item with its id in the row [rowKey]. */
    internal fun enrichmentCallback(rowKey: String, logPrefix: String): (MetaPreview) -> Unit = { enriched ->
        AppLog.d("BoardViewModel", "$logPrefix: enriched ${enriched.id} in $rowKey")
        _uiState.update { state ->
            state.copy(rows = state.rows.map { row -> if (row.rowKey == rowKey) row.copy(items = row.items.map { if (it.id == enriched.id) enriched else it }) else row })
        }
    }

    /**
     * When every loaded row matching the filter came back without titles and
     * none is still loading or failed, starts loading the next unloaded row.
     */
    private fun maybeDrainNextRow() {
        // Nothing is drained until a filter has been set.
        val filter = mediaTypeFilter ?: return
        val candidates = _uiState.value.rows.withIndex().filter { (_, row) ->
            row.source !in NON_CONTENT_SOURCES && mediaTypeMatchesFilter(row.mediaType, filter)
        }
        // Draining stops once any matching row has titles, is still loading, or has failed. It
        // only proceeds when every matching row is empty and settled.
        if (candidates.any { it.value.items.isNotEmpty() }) return
        if (candidates.any { it.value.contentState == ContentState.Loading }) return
        if (candidates.any { it.value.contentState == ContentState.Error }) return

        val next = candidates.firstOrNull { it.value.contentState == ContentState.Unloaded } ?: return
        val nextIndex = next.index
        val definition = catalogDefinitions.getOrNull(nextIndex) ?: return
        val job = rowLoadJobs[nextIndex]
        // A live fetch job for that index means the row is already being handled.
        if (job != null && job.isActive) return

        var claimed = false
        // The row is moved from Unloaded to Loading inside update. Only one caller can claim it,
        // and only the caller that claimed it launches the fetch.
        _uiState.update { state ->
            val row = state.rows.getOrNull(nextIndex)
            if (row != null && row.contentState == ContentState.Unloaded) {
                val rows = state.rows.toMutableList()
                rows[nextIndex] = row.copy(contentState = ContentState.Loading)
                claimed = true
                state.copy(rows = rows)
            } else {
                state
            }
        }
        if (claimed) {
            AppLog.w("BoardDebug", "drain: no titles in loaded rows, fetching row $nextIndex \"${definition.name}\"", null)
            // If this fetch also returns empty without an error, it calls maybeDrainNextRow again.
            // Rows are walked one at a time until titles or an error appear, or no Unloaded row is
            // left.
            rowLoadJobs[nextIndex] = viewModelScope.launch {
                loadSemaphore.withPermit { fetchRowContent(nextIndex, definition) }
            }
        }
    }

    /**
     * Loads the board's own rows: the home rows (showHome, in homeOrder), or for a custom screen
     * its explicit row list when it has one.
     */
    internal suspend fun loadBoard() {
        // Replaces the whole UI state. Only the current filter is carried over, and it defaults to
        // "mixed".
        _uiState.value = BoardUiState(isLoading = true, mediaTypeFilter = mediaTypeFilter ?: "mixed")
        applyDefinitions(boardDefinitions())
    }

    /** Re-applies the board's rows only when its definitions changed since they were loaded. */
    internal suspend fun refreshCatalogs() {
        val definitions = boardDefinitions()
        // Definitions are compared with ==. An unchanged list keeps the loaded rows and their
        // running work.
        if (definitions != catalogDefinitions) {
            cancelAllRowWork()
            applyDefinitions(definitions)
        }
    }

    private suspend fun boardDefinitions(): List<CatalogDefinition> {
        // As in the envelope loader, the definitions and screens come from the implementation.
        val repository = catalogRepository as CatalogRepositoryImpl
        val all = repository.definitions.first()
        // An unknown screen id yields no screen, and the board falls back to the home rows.
        val screen = customScreenId?.let { id -> repository.screens.first().firstOrNull { it.id == id } }
        val rowIds = screen?.rowCatalogIds
        return if (rowIds != null) {
            // Rows follow the screen's id order. Ids with no matching definition are dropped.
            rowIds.mapNotNull { id -> all.firstOrNull { it.id == id } }
        } else {
            all.filter { it.showHome }.sortedBy { it.homeOrder }
        }
    }

    /** Forwards the board list's scrolling to [verticalScrolling], which the hero waits on. */
    suspend fun scrollRowInto(listState: LazyListState) {
        // snapshotFlow does not complete, so this suspends for as long as the calling coroutine
        // lives.
        snapshotFlow { listState.isScrollInProgress }.collect(BoardViewModelCollector(this, 1))
    }

    fun loadEnvelope(key: String, loader: suspend () -> List<CatalogDefinition>) {
        // Re-entry for the envelope already loaded: keep its rows.
        if (key == lastEnvelopeKey && _uiState.value.rows.isNotEmpty()) {
            // Returning to the same envelope keeps its rows but still re-seeds the filter, in case
            // the profile changed.
            viewModelScope.launch { seedMediaFilterIfNeeded() }
            return
        }
        lastEnvelopeKey = key
        envelopeLoader = loader
        // Old work is cancelled and the definitions are cleared before the new state is published.
        // This way onActiveRowChanged returns early until the new definitions arrive.
        cancelAllRowWork()
        catalogDefinitions = emptyList()
        heroAnchorRowIndex = null
        _uiState.value = BoardUiState(isLoading = true, mediaTypeFilter = mediaTypeFilter ?: "mixed")
        loadJob = viewModelScope.launch {
            // A failed load ends loading with the error the banner shows; its Retry reloads this
            // envelope.
            val definitions = try {
                loader()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                if (key == lastEnvelopeKey) _uiState.update { it.copy(isLoading = false, error = errorMessage("Failed to load", e)) }
                return@launch
            }
            // The result is applied only if no newer envelope has taken over the key meanwhile.
            if (key == lastEnvelopeKey) applyDefinitions(definitions)
        }
    }

    fun loadMore(rowKey: String) {
        val row = _uiState.value.rows.firstOrNull { it.rowKey == rowKey }
        // Only addon rows that are idle and still have pages can page further.
        if (row == null || row.isLoadingMore || !row.hasMoreItems || row.source != "addon") return
        val definition = catalogDefinitions.firstOrNull { it.id == row.definitionId } ?: return
        // A pending page request for this row is cancelled before a new one starts.
        loadMoreJobs[rowKey]?.cancel()
        // The page fetch, media-type filtering, probe burst and enrichment live in the
        // loadMore(rowKey, row, def) job (BoardViewModelLoadMore.kt).
        loadMoreJobs[rowKey] = viewModelScope.launch { loadMore(rowKey, row, definition) }
    }

    private fun observeWatchlistRow(index: Int, definition: CatalogDefinition) {
        watchlistJobs[index]?.cancel()
        // A non-mixed filter is passed to the watchlist flow as the definition's mediaType.
        val filter = mediaTypeFilter?.takeIf { it != "mixed" }
        val filtered = if (filter != null) definition.copy(mediaType = filter) else definition
        watchlistJobs[index] = viewModelScope.launch {
            // The collector writes only while the row at index still has this definition.
            catalogRepository.watchlistContentFlow(filtered).collect(WatchlistRowCollector(this@BoardViewModel, index, definition))
        }
    }

    /**
     * Updates which grid row is active and ensures it and the next three
     * rows have fetches in flight. Rows already loading or loaded are
     * skipped, as are rows of non-content sources.
     */
    fun onActiveRowChanged(index: Int) {
        val definitions = catalogDefinitions
        if (definitions.isEmpty()) return
        lastActiveCatalogIndex = index
        // The window covers the active row and the three rows after it. For example, index 5 with
        // 7 definitions schedules only rows 5 and 6.
        for (offset in 0 until 4) {
            val rowIndex = index + offset
            if (rowIndex >= definitions.size) return
            val definition = definitions[rowIndex]
            if (definition.source in NON_CONTENT_SOURCES) continue
            val job = rowLoadJobs[rowIndex]
            // A running fetch for that index is left alone.
            if (job != null && job.isActive) continue

            var claimed = false
            // Claiming happens inside update, as in maybeDrainNextRow. Rows already Loading,
            // Loaded or Error are not fetched again.
            _uiState.update { state ->
                val row = state.rows.getOrNull(rowIndex)
                if (row != null && row.contentState == ContentState.Unloaded) {
                    val rows = state.rows.toMutableList()
                    rows[rowIndex] = row.copy(contentState = ContentState.Loading)
                    claimed = true
                    state.copy(rows = rows)
                } else {
                    state
                }
            }
            if (claimed) {
                rowLoadJobs[rowIndex] = viewModelScope.launch {
                    // The semaphore limits concurrent row fetches to three. Further claimed rows
                    // wait while they show Loading.
                    loadSemaphore.withPermit { fetchRowContent(rowIndex, definition) }
                }
            }
        }
    }

    fun setFocusedItem(item: MetaPreview?, video: Video?) {
        // Clearing the focus leaves any running meta job alone. fetchFullMeta's focus check then
        // drops its result.
        if (item == null) {
            _uiState.value = _uiState.value.copy(focusedItem = null)
            return
        }
        val catalogEnriched = item.catalogEnriched
        val english = isEnglishLocale()
        // Non-English users don't see the catalog's English text unless it was enriched.
        val shown = if (!english && !catalogEnriched) item.withoutLocalizableText() else item
        _uiState.value = _uiState.value.copy(
            focusedItem = if (video != null) shown.withEpisodeOverlay(video) else shown,
        )
        // Without a type and id, the item is shown as is and no lookup starts.
        val type = item.type ?: return
        val id = item.id ?: return
        // Cancel any in-flight lookup or meta fetch from the previous focus change. The cache
        // lookup suspends, so it runs in the same job as the fetch.
        metaFetchJob?.cancel()
        metaFetchJob = viewModelScope.launch {
            val cached = metaRepository.getCachedPreview(type, id)
            // A cache hit is written straight away, with no scroll wait and no focus check. This
            // job is cancelled on the next focus change.
            if (cached != null) {
                val merged = if (english) item.mergeBackfill(cached) else cached
                val overlaid = if (video != null) merged.withEpisodeOverlay(video) else merged
                _uiState.value = _uiState.value.copy(
                    rows = withLocalizedPoster(type, id, if (english) null else cached.poster, _uiState.value.rows),
                    focusedItem = overlaid,
                )
                return@launch
            }
            // An enriched item needs no network fetch once the cache misses.
            if (catalogEnriched) return@launch

            // Skip the full-meta fetch when the catalog item already carries
            // everything the hero renders for English-locale users. Series need
            // no runtime.
            val hasCompleteCatalogData = english &&
                !item.background.isNullOrBlank() &&
                !item.name.isNullOrBlank() &&
                !item.description.isNullOrBlank() &&
                !item.logo.isNullOrBlank() &&
                !item.releaseInfo.isNullOrBlank() &&
                !item.genres.isNullOrEmpty() &&
                !item.imdbRating.isNullOrBlank() &&
                !item.ratings.isNullOrEmpty() &&
                !item.certification.isNullOrBlank() &&
                (type == "series" || !item.runtime.isNullOrBlank())

            // Every hero field is already present, so the network fetch is skipped. For example, a
            // movie without runtime is still fetched, while a series without runtime is not.
            if (hasCompleteCatalogData) return@launch
            fetchFullMeta(item, video)
        }
    }

    fun setMediaTypeFilter(mediaType: String?) {
        // Setting the same filter again does nothing.
        if (mediaType == mediaTypeFilter) return
        mediaTypeFilter = mediaType

        // Before any definitions exist, the value is only stored. Later row fetches read it.
        if (catalogDefinitions.isEmpty()) return

        // Cancel all in-flight row and load-more operations.
        rowLoadJobs.values.forEach { it.cancel() }; rowLoadJobs.clear()
        loadMoreJobs.values.forEach { it.cancel() }; loadMoreJobs.clear()
        addonSkipCursors.clear()
        addonEmptyPageStreaks.clear()
        metaFetchJob?.cancel()

        // Reset all content rows to Unloaded — don't show stale items.
        _uiState.update { state ->
            state.copy(rows = state.rows.map { row ->
                if (row.source !in NON_CONTENT_SOURCES)
                    // Content rows go back to Unloaded with hasMoreItems true. The focus is also
                    // cleared, so the next anchor fetch can seed the hero again.
                    row.copy(items = emptyList(), contentState = ContentState.Unloaded, error = null, isLoadingMore = false, hasMoreItems = true)
                else row
            }, focusedItem = null)
        }

        // Re-wire watchlist-sourced rows under the new filter.
        catalogDefinitions.forEachIndexed { idx, def ->
            if (def.source == "watchlist" || def.source == "library") {
                // Watchlist and library flows are restarted so that they pick up the new filter.
                observeWatchlistRow(idx, def)
            }
        }

        // The anchor is the first content row, or 0 when there is none.
        var anchor = catalogDefinitions
            .indexOfFirst { it.source !in NON_CONTENT_SOURCES }
            .takeIf { it >= 0 } ?: 0
        if (!ownsMediaFilter) {
            // A board that does not own the filter refetches around the row the user was on.
            lastActiveCatalogIndex?.let { anchor = it }
        }
        heroAnchorRowIndex = anchor
        // The same claim-and-fetch window as a focus move is used, starting at the new anchor.
        onActiveRowChanged(anchor)
    }
}
