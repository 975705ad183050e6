/*
 * Drives a TV grid screen: it loads either one screen spec or a list of sections, turns the spec's
 * catalog rows into a rail filtered by media type, and fills the grid for the selected row. Row
 * and section focus changes go through two trigger flows collected with collectLatest, so a newer
 * index cancels the work still running for an older one, and fetches also compare the section, row
 * and filter they captured with the current state and drop results that no longer match. Addon
 * rows page through a skip cursor, local rows follow repository flows, and hub rows only publish
 * their definition. Under a movie or series filter, rows the repository reports as locally empty
 * and addon rows that return nothing are hidden from the rail. The focused item is filled from
 * cached or fetched metadata, and changes to hidden ids or reactions prune the visible grid as
 * they arrive.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.lifecycle.ViewModel
import app.selvivia.androidtv.TvAppContainer
import androidx.lifecycle.viewModelScope

import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.ReactionsRepository
import app.selvivia.androidtv.data.SavedCollectionRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.domain.repository.CatalogContent
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.withLocalizedPoster
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import app.selvivia.androidtv.domain.stremio.withoutLocalizableText
import app.selvivia.androidtv.ui.LayoutSwapAnchor
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.HIDDEN_EXEMPT_SOURCES
import app.selvivia.androidtv.utils.filterHidden
import app.selvivia.androidtv.utils.filterItemsForMediaType
import app.selvivia.androidtv.utils.filterNewItems
import app.selvivia.androidtv.utils.filterToIds
import app.selvivia.androidtv.utils.isRecommendationFeed
import app.selvivia.androidtv.utils.reactionListingValue
import app.selvivia.androidtv.utils.isEnglishLocale
import app.selvivia.androidtv.utils.mediaTypeMatchesFilter

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch


/**
 * Holds one grid screen's state; a null source ends loading at once with no rows, and
 * mediaFilterEnabled decides whether the saved media-type filter is read from the active profile.
 */
class GridScreenViewModel(
    private val source: GridScreenSource?,
    private val catalogRepository: CatalogRepositoryImpl,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    private val metaRepository: MetaRepository,
    private val savedCollectionRepository: SavedCollectionRepository,
    private val reactionsRepository: ReactionsRepository,
    private val mediaFilterEnabled: Boolean,
) : ViewModel() {
    /** Builds the view model from the app container, as GridScreen does. */
    constructor(source: GridScreenSource?, container: TvAppContainer, mediaFilterEnabled: Boolean) : this(
        source,
        container.catalogRepository,
        container.userSettingsRepository,
        container.metaRepository,
        container.savedCollectionRepository,
        container.reactionsRepository,
        mediaFilterEnabled,
    )

    /**
     * Set to true by openItem just before navigating away; this class never sets it back to false.
     */
    var returnToGrid: Boolean = false

    /**
     * Focus and scroll positions kept for the screen to restore; this class writes
     * railFocusedIndex, railScrollIndex and sectionFocusedIndex when applying an anchor or
     * republishing rows, and leaves the other fields to the caller.
     */
    var railFocusedIndex: Int = 0
    var sectionFocusedIndex: Int = 0
    var railScrollIndex: Int = 0
    var railScrollOffset: Int = 0
    var gridFocusedIndex: Int = 0
    var sectionRailHidden: Boolean = false

    /**
     * The three filter values; a saved value outside them is read as mixed, and visibleRowsFor
     * looks up emptiness under the mixed key for any other value.
     */
    companion object {
        const val MEDIA_FILTER_MIXED = "mixed"
        const val MEDIA_FILTER_MOVIE = "movie"
        const val MEDIA_FILTER_SERIES = "series"
    }

    /**
     * Starts with the spec and grid loading and the mixed filter; it is only changed through
     * update, which reruns its lambda on concurrent writes, so each lambda derives its copy from
     * the state it is given.
     */
    private val _uiState = MutableStateFlow(
        GridScreenUiState(
            "", emptyList(), true, 0, emptyList(), 0, -1, true, null, 0,
            emptyList(), false, null, false, false, 0, 0, MEDIA_FILTER_MIXED, null,
        )
    )
    val uiState: StateFlow<GridScreenUiState> = _uiState.asStateFlow()

    /**
     * The focused preview; setFocusedItem cancels the previous fetch before writing a new item,
     * and fetchPreviewMeta writes only while the focused item still has the type and id it started
     * with.
     */
    private val _focusedItem = MutableStateFlow<MetaPreview?>(null)
    val focusedItem: StateFlow<MetaPreview?> = _focusedItem.asStateFlow()

    private val _enrichedPreviews = MutableStateFlow<Map<String, MetaPreview>>(emptyMap())
    val enrichedPreviews: StateFlow<Map<String, MetaPreview>> = _enrichedPreviews.asStateFlow()
    private val enrichInFlight = mutableSetOf<String>()
    private val enrichFailed = mutableSetOf<String>()

    /**
     * Section list of a Sectioned source; its positions match sectionLabels and
     * selectedSectionIndex.
     */
    private var sections: List<GridSection> = emptyList()
    /**
     * Every row of the current spec before filtering; visibleRowsFor derives the rail from it, and
     * it is replaced whenever a spec or section loads.
     */
    private var specRows: List<CatalogDefinition> = emptyList()
    /**
     * Row ids with no local content, keyed by filter; kept current by the collector in
     * localEmptinessJob.
     */
    private var emptyLocalRowIds: Map<String, Set<Int>> = emptyMap()
    /**
     * Addon row ids found empty, keyed by movie or series; it is reset whenever a new spec is
     * applied, so ids from one spec never hide rows of the next.
     */
    private var addonEmptyRowIds: Map<String, Set<Int>> = emptyMap()
    /**
     * Skip value for the next addon page, seeded from the first fetch's unfilteredCount and
     * advanced by each page's raw count; fetchRow zeroes it and the streak when a row starts
     * loading.
     */
    private var addonSkipCursor = 0
    private var addonEmptyStreak = 0
    /**
     * Each of these jobs is cancelled before it is replaced, so at most one of each kind runs.
     */
    private var localEmptinessJob: Job? = null
    private var metaFetchJob: Job? = null
    private var filterFetchJob: Job? = null
    private var loadMoreJob: Job? = null
    private var localRowJob: Job? = null
    private var addonEmptinessJob: Job? = null

    /**
     * Selected row index for the rail collector; a StateFlow ignores a repeat of the same value,
     * so publishFilteredRows and fetchSection reset it to null, which filterNotNull skips, and the
     * next focus on that index emits again.
     */
    private val railTrigger = MutableStateFlow<Int?>(null)
    /**
     * Section index requests; replay 1 with DROP_OLDEST keeps only the newest index so tryEmit
     * never fails, and unlike a StateFlow it delivers the same index twice.
     */
    private val sectionTrigger = MutableSharedFlow<Int>(
        replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private var enrichedLocaleTag: String? = null

    init {
        // Each trigger is handed to a GridScreenFetcher; with collectLatest, a newer index cancels
        // the handling still running for the older one.
        viewModelScope.launch {
            sectionTrigger.collectLatest(GridScreenFetcher(this@GridScreenViewModel, 1))
        }

        viewModelScope.launch {
            railTrigger.filterNotNull().collectLatest(GridScreenFetcher(this@GridScreenViewModel, 0))
        }

        // Reads the profile's saved filter once and applies it only if it differs from the current
        // one.
        viewModelScope.launch { resyncMediaFilter() }

        // Starts the emptiness collector for the still-empty spec; each spec load restarts it with
        // that spec's rows.
        viewModelScope.launch { seedLocalEmptiness() }

        // Hidden ids change: drop them from the active row, unless its source is exempt.
        viewModelScope.launch {
            // Only the selected row's grid is pruned, and the state is republished only when
            // something was removed.
            userSettingsRepository.hiddenIds.collect { hidden ->
                _uiState.update { state ->
                    val active = state.rows.getOrNull(state.selectedRowIndex)
                    if (active?.source in HIDDEN_EXEMPT_SOURCES) return@update state
                    val kept = filterHidden(state.gridItems, hidden.toSet())
                    if (kept.size != state.gridItems.size) state.copy(gridItems = kept) else state
                }
            }
        }

        // Reactions change: the feed drops bad picks, a reaction listing keeps only its ids.
        viewModelScope.launch {
            // The emitted value is unused; each change re-reads the repository's
            // bad-recommendation ids or the listing's allowed ids, and a row that is neither a
            // recommendation feed nor a reaction listing, or a listing whose ids are null, stays
            // as it is.
            reactionsRepository.reactions.collect {
                _uiState.update { state ->
                    val active = state.rows.getOrNull(state.selectedRowIndex) ?: return@update state
                    val filtered = if (isRecommendationFeed(active.source, active.sourceId)) {
                        filterHidden(state.gridItems, reactionsRepository.badRecommendationIds())
                    } else {
                        val listing = reactionListingValue(active.source, active.sourceId) ?: return@update state
                        val allowed = reactionsRepository.titleReactionIds(listing) ?: return@update state
                        filterToIds(state.gridItems, allowed)
                    }
                    if (filtered.size != state.gridItems.size) state.copy(gridItems = filtered) else state
                }
            }
        }
    }

    /**
     * Set before the first suspension in restoreLayoutSwapAnchor, so a second call, even one made
     * while loading, returns at once.
     */
    private var loaded = false

    /**
     * Loads the source once: a single spec, or the section list and then the [anchor]'s section
     * (else the first). A spec row or section named by [anchor] is selected after a layout swap.
     */
    suspend fun restoreLayoutSwapAnchor(anchor: LayoutSwapAnchor?) {
        if (loaded) return
        loaded = true
        // Row or section to select; stays 0 with no anchor or when its id or slug is not found.
        var anchorIndex = 0
        if (mediaFilterEnabled) {
            val saved = userSettingsRepository.activeProfile.first()?.settings?.gridMediaTypeFilter
            // Unknown saved values fall back to mixed; the filter is set before visibleRowsFor reads it.
            val filter = saved?.takeIf { it in setOf(MEDIA_FILTER_MIXED, MEDIA_FILTER_MOVIE, MEDIA_FILTER_SERIES) }
                ?: MEDIA_FILTER_MIXED
            _uiState.update { it.copy(mediaTypeFilter = filter) }
        }
        when (val source = source) {
            // With no source the screen simply stops loading, with no rows or sections.
            null -> _uiState.update { it.copy(specLoading = false) }
            is GridScreenSource.Single -> when (val result = source.loader()) {
                is ScreenSpecResult.Error -> {
                    AppLog.w("GridScreenVM", "load: error: ${result.message}")
                    _uiState.update { it.copy(specError = result.message, specLoading = false) }
                }
                is ScreenSpecResult.Available -> {
                    // specRows must be set and old addon emptiness cleared before visibleRowsFor
                    // runs; seedLocalEmptiness waits for the first emptiness value, so locally
                    // empty rows are already missing from the first rail.
                    specRows = result.spec.rows
                    addonEmptyRowIds = emptyMap()
                    seedLocalEmptiness()
                    val rows = visibleRowsFor(_uiState.value.mediaTypeFilter)
                    // For example, an anchor id found at position 3 of the visible rows selects
                    // row 3 and moves rail focus and scroll there; an id hidden by the filter is
                    // not found and row 0 is used.
                    anchor?.catalogDefId?.let { id -> rows.indexOfFirst { it.id == id }.takeIf { it >= 0 } }
                        ?.let { anchorIndex = it }
                    if (anchorIndex != 0) {
                        railFocusedIndex = anchorIndex
                        railScrollIndex = anchorIndex
                    }
                    AppLog.w("GridScreenVM", "load: spec '${result.spec.title}' rows=${rows.size}/${specRows.size}")
                    _uiState.update {
                        it.copy(
                            title = result.spec.title,
                            rows = rows,
                            specRowsEmpty = specRows.isEmpty(),
                            specRowCount = specRows.size,
                            specLoading = false,
                            specError = null,
                            selectedRowIndex = anchorIndex,
                            gridLoading = rows.isNotEmpty(),
                        )
                    }
                    // The chosen row is fetched inline rather than through railTrigger, and the
                    // addon probe starts only after the state holds the rows.
                    if (rows.isNotEmpty()) fetchRow(anchorIndex)
                    runAddonEmptinessPass(_uiState.value.mediaTypeFilter)
                }
            }
            is GridScreenSource.Sectioned -> {
                // A failed section list ends loading with its message, or a generic text when the
                // exception has none.
                val result = source.loader()
                val error = result.exceptionOrNull()
                if (error != null) {
                    AppLog.w("GridScreenVM", "load: section list failed: ${error.message}")
                    _uiState.update { it.copy(specError = error.message ?: "Failed to load", specLoading = false) }
                    return
                }
                sections = result.getOrThrow()
                // For example, an anchor slug matching the third section gives index 2, which
                // becomes both the selected and the focused section.
                anchor?.hubItemSlug?.let { slug -> sections.indexOfFirst { it.slug == slug }.takeIf { it >= 0 } }
                    ?.let { anchorIndex = it }
                if (anchorIndex != 0) sectionFocusedIndex = anchorIndex
                _uiState.update {
                    it.copy(
                        sectionLabels = sections.map { section -> section.label },
                        selectedSectionIndex = anchorIndex,
                        specLoading = false,
                        specError = null,
                    )
                }
                // On success fetchSection sets appliedSectionIndex, after which onSectionFocused
                // ignores a refocus of this section.
                fetchSection(anchorIndex)
            }
        }
    }

    /** The selected section's slug, kept across a layout swap; a single grid keeps none. */
    fun layoutSwapAnchor(): LayoutSwapAnchor? {
        // Returns null before the section list has loaded or when the selected index has no
        // section.
        if (source !is GridScreenSource.Sectioned) return null
        val slug = sections.getOrNull(_uiState.value.selectedSectionIndex)?.slug ?: return null
        return LayoutSwapAnchor(hubItemSlug = slug)
    }

    /** Person items open the person screen, everything else its details. */
    fun openItem(item: MetaPreview, onOpenDetails: (String, String, MetaPreview?) -> Unit, onOpenPerson: (String) -> Unit) {
        // Items without a type or id are ignored and leave returnToGrid unchanged.
        val type = item.type ?: return
        val id = item.id ?: return
        returnToGrid = true
        if (type == "person") onOpenPerson(id) else onOpenDetails(type, id, item)
    }

    /** Loads the next skip window of the selected addon row, while one may remain. */
    fun loadMore() {
        val state = _uiState.value
        // Returns while a page is loading or once paging has ended; only rows whose source is
        // addon page at all.
        if (state.gridLoadingMore || !state.gridHasMore) return
        val index = state.selectedRowIndex
        val row = state.rows.getOrNull(index) ?: return
        if (row.source != "addon") return
        // Section, row and filter are captured now so loadMoreGrid can tell whether the selection
        // moved while it waited.
        val section = state.selectedSectionIndex
        val filter = state.mediaTypeFilter
        // A newer request replaces a page load still running.
        loadMoreJob?.cancel()
        loadMoreJob = viewModelScope.launch { loadMoreGrid(section, index, filter, row) }
    }

    /** Loads the next skip window from an addon, expanding the visible grid. */
    private suspend fun loadMoreGrid(section: Int, index: Int, filter: String, def: CatalogDefinition) {
        _uiState.update { it.copy(gridLoadingMore = true) }
        val skip = addonSkipCursor
        // The cursor is sent as the skip extra; for example, a first fetch with unfilteredCount
        // 100 makes this request skip 100.
        val result = catalogRepository.fetchContent(def, mapOf("skip" to skip.toString()))
        val raw = result.getOrNull()?.items.orEmpty()
        // A superseded row neither advances the skip window nor appends items.
        if (isRowStale(section, index, filter)) return
        val error = result.exceptionOrNull()
        if (error != null) {
            AppLog.w("GridScreenVM", "loadMoreGrid: [$index] ${def.name} skip=$skip failed: ${error.message}")
            // A failed page ends paging for this row and shows the error while keeping the items
            // already loaded.
            _uiState.update { it.copy(gridLoadingMore = false, gridHasMore = false, gridError = error.message) }
            return
        }
        // Advances by the raw count, so duplicate-only pages still move on.
        addonSkipCursor = skip + raw.size
        // Only items not yet in the grid and matching the filter are appended.
        val novel = filterItemsForMediaType(filter, filterNewItems(_uiState.value.gridItems, raw))
        // Counts consecutive pages that returned items but nothing new.
        addonEmptyStreak = if (novel.isEmpty() && raw.isNotEmpty()) addonEmptyStreak + 1 else 0
        AppLog.w("GridScreenVM", "loadMoreGrid: [$index] ${def.name} skip=$skip -> ${raw.size} raw, ${novel.size} shown")
        _uiState.update {
            it.copy(
                gridItems = it.gridItems + novel,
                gridLoadingMore = false,
                gridHasMore = raw.isNotEmpty() && addonEmptyStreak < 20,
            )
        }
    }

    /**
     * Rail for a filter: rows whose media type matches, minus those recorded as empty under that
     * filter's key; mediaTypeMatchesFilter still receives the raw value.
     */
    private fun visibleRowsFor(mediaFilter: String): List<CatalogDefinition> {
        val filterKey = when (mediaFilter) {
            MEDIA_FILTER_MOVIE, MEDIA_FILTER_SERIES -> mediaFilter
            else -> MEDIA_FILTER_MIXED
        }
        val hiddenLocal = emptyLocalRowIds[filterKey] ?: emptySet()
        val hiddenAddon = addonEmptyRowIds[filterKey] ?: emptySet()
        return specRows.filter { mediaTypeMatchesFilter(it.mediaType, mediaFilter) }
            .filter { row ->
                row.id !in hiddenLocal && row.id !in hiddenAddon
            }
    }

    /**
     * Suspends until the repository's first emptiness value so callers can build rows from it at
     * once, then leaves a collector overwriting the map on later emissions; those later values do
     * not republish rows and only affect the next visibleRowsFor call.
     */
    private suspend fun seedLocalEmptiness() {
        localEmptinessJob?.cancel()
        val defs = specRows
        val emptiness = catalogRepository.localRowEmptiness(defs)
        emptyLocalRowIds = emptiness.first()
        localEmptinessJob = viewModelScope.launch {
            emptiness.collect { emptyLocalRowIds = it }
        }
    }

    /**
     * Re-resolves the active profile's Grid media-type filter and applies it
     * to the screen state.
     */
    private suspend fun resyncMediaFilter() {
        if (!mediaFilterEnabled) return
        val saved = userSettingsRepository.activeProfile.first()
            ?.settings?.gridMediaTypeFilter
        val resolved = saved?.takeIf {
            it in setOf(MEDIA_FILTER_MIXED, MEDIA_FILTER_MOVIE, MEDIA_FILTER_SERIES)
        } ?: MEDIA_FILTER_MIXED
        // The rail is left alone when the saved filter is already in effect.
        if (resolved == _uiState.value.mediaTypeFilter) return

        applyMediaFilter(resolved)
    }

    /**
     * Applies [mediaFilter]: refetches the current row when the visible rows
     * stay the same, otherwise publishes the new rail.
     */
    fun applyMediaFilter(mediaFilter: String) {
        val state = _uiState.value
        val newRows = visibleRowsFor(mediaFilter)
        filterFetchJob?.cancel()
        // Restarts the addon probe for the new filter; for mixed this only cancels the old probe.
        runAddonEmptinessPass(mediaFilter)

        // Equal rows keep the rail, so only the selected row is reloaded; the filter is stored
        // first because fetchRow reads it from state.
        if (newRows == state.rows) {
            _uiState.update { it.copy(mediaTypeFilter = mediaFilter, gridLoading = true, gridError = null) }
            filterFetchJob = viewModelScope.launch { fetchRow(_uiState.value.selectedRowIndex) }
        } else {
            publishFilteredRows(mediaFilter, newRows)
        }
    }

    /**
     * For a movie or series filter, probes the addon rows in the background
     * and hides those that come back empty.
     */
    private fun runAddonEmptinessPass(mediaFilter: String) {
        addonEmptinessJob?.cancel()
        // Only movie and series filters are probed.
        if (mediaFilter != MEDIA_FILTER_MOVIE && mediaFilter != MEDIA_FILTER_SERIES) return
        val addonRows = specRows.filter { it.source == "addon" }
        if (addonRows.isEmpty()) return

        addonEmptinessJob = viewModelScope.launch {
            // Rows are probed one at a time in spec order; an empty or failed result records the
            // row's id under this filter and republishes at once, so rows vanish from the rail as
            // they are found.
            for (row in addonRows) {
                val result = catalogRepository.fetchGridContent(row, mediaFilter)
                val nonEmpty = result
                    .getOrNull()
                    ?.items
                    ?.isNotEmpty() == true
                if (nonEmpty) continue
                val hidden = addonEmptyRowIds[mediaFilter] ?: emptySet()
                addonEmptyRowIds = addonEmptyRowIds + (mediaFilter to (hidden + row.id))
                republishIfRowsChanged(mediaFilter)
            }
        }
    }

    private fun publishFilteredRows(mediaFilter: String, rows: List<CatalogDefinition>) {
        val state = _uiState.value
        filterFetchJob?.cancel()
        val curId = state.rows.getOrNull(state.selectedRowIndex)?.id
        // Keeps the selected row when it is still in the new list, else selects 0; for example, if
        // the selected row moves from index 4 to 2, index 2 is selected.
        val newSel = curId?.let { id -> rows.indexOfFirst { it.id == id }.takeIf { it >= 0 } } ?: 0
        railFocusedIndex = newSel
        // Cleared so that a later focus on newSel still emits.
        railTrigger.value = null

        _uiState.update {
            it.copy(
                rows = rows,
                selectedRowIndex = newSel,
                gridItems = if (rows.isEmpty()) emptyList() else it.gridItems,
                gridHubDef = if (rows.isEmpty()) null else it.gridHubDef,
                gridLoading = rows.isNotEmpty(),
                gridError = null,
                rowGeneration = if (rows.isEmpty()) it.rowGeneration + 1 else it.rowGeneration,
                specGeneration = it.specGeneration + 1,
                mediaTypeFilter = mediaFilter,
            )
        }
        if (rows.isNotEmpty()) {
            // The new row is fetched directly in filterFetchJob, not through railTrigger.
            filterFetchJob = viewModelScope.launch { fetchRow(newSel) }
        }
    }

    private fun republishIfRowsChanged(mediaFilter: String) {
        val state = _uiState.value
        // Ignored when the filter changed after the probe or fetch that found the empty row began,
        // or when the rail would not change.
        if (mediaFilter != state.mediaTypeFilter) return
        val newRows = visibleRowsFor(mediaFilter)
        if (newRows == state.rows) return

        publishFilteredRows(mediaFilter, newRows)
    }

    internal suspend fun fetchSection(index: Int) {
        val section = sections.getOrNull(index) ?: return
        AppLog.w("GridScreenVM", "fetchSection: [$index] ${section.label}")
        val result = section.loader()
        // A result for a section that is no longer selected is dropped.
        if (_uiState.value.selectedSectionIndex != index) return
        localRowJob?.cancel() // stops the previous row's local collector
        when (result) {
            is ScreenSpecResult.Available -> {
                // Same order as the initial load: spec rows and emptiness first, then the visible
                // rows.
                specRows = result.spec.rows
                addonEmptyRowIds = emptyMap()
                seedLocalEmptiness()
                val filter = _uiState.value.mediaTypeFilter
                val rows = visibleRowsFor(filter)
                AppLog.w("GridScreenVM", "fetchSection: [$index] spec '${result.spec.title}' rows=${rows.size}/${specRows.size}")
                // The rail restarts at row 0 and the trigger is cleared so a later focus on row 0
                // still emits.
                railFocusedIndex = 0
                railTrigger.value = null
                _uiState.update { s ->
                    s.copy(
                        title = result.spec.title,
                        rows = rows,
                        specRowsEmpty = specRows.isEmpty(),
                        specRowCount = specRows.size,
                        selectedRowIndex = 0,
                        gridItems = if (rows.isEmpty()) emptyList() else s.gridItems,
                        gridHubDef = if (rows.isEmpty()) null else s.gridHubDef,
                        gridLoading = rows.isNotEmpty(),
                        gridError = null,
                        rowGeneration = if (rows.isEmpty()) s.rowGeneration + 1 else s.rowGeneration,
                        specGeneration = s.specGeneration + 1,
                        appliedSectionIndex = index,
                    )
                }
                if (rows.isNotEmpty()) fetchRow(0)
                runAddonEmptinessPass(_uiState.value.mediaTypeFilter)
            }

            is ScreenSpecResult.Error -> {
                AppLog.w("GridScreenVM", "fetchSection: [$index] error: ${result.message}")
                // On error the spec is emptied and the probe stopped so no old rows or emptiness
                // carry over, and the section's label becomes the title.
                specRows = emptyList()
                addonEmptinessJob?.cancel()
                addonEmptyRowIds = emptyMap()
                _uiState.update { state ->
                    state.copy(
                        title = section.label,
                        rows = emptyList(),
                        specRowsEmpty = true,
                        specRowCount = 0,
                        selectedRowIndex = 0,
                        gridItems = emptyList(),
                        gridHubDef = null,
                        gridLoading = false,
                        gridError = result.message,
                        rowGeneration = state.rowGeneration + 1,
                    )
                }
            }
        }
    }

    /**
     * Resets paging and cancels the previous row's local collector and page load, then loads by
     * source: a hub row publishes only its definition, watchlist, library and saved collections
     * follow a repository flow, and any other source is fetched once as a catalog.
     */
    suspend fun fetchRow(rowIndex: Int) {
        val state = _uiState.value
        // An index outside the rail does nothing.
        val row = state.rows.getOrNull(rowIndex) ?: return
        // Captured for the stale checks that run after each fetch.
        val sectionIndex = state.selectedSectionIndex
        val mediaFilter = state.mediaTypeFilter
        localRowJob?.cancel()
        loadMoreJob?.cancel()
        addonSkipCursor = 0
        addonEmptyStreak = 0
        _uiState.update {
            it.copy(
                gridHasMore = false,
                gridLoadingMore = false,
            )
        }
        val path = when (row.source) {
            "saved_collections" -> " (saved-collections path)"
            "watchlist" -> " (local-flow path)"
            "hub" -> " (hub path)"
            "library" -> " (local-flow path)"
            else -> " (catalog path)"
        }
        AppLog.w("GridScreenVM", "fetchRow: [$rowIndex] ${row.name} filter=$mediaFilter$path")
        when (row.source) {
            "hub" -> {
                _uiState.update {
                    // rowGeneration changes only when the hub definition changes, so refocusing
                    // the same hub keeps it.
                    val sameHubRows = it.gridHubDef?.id == row.id
                    it.copy(
                        gridLoading = false,
                        gridError = null,
                        gridHubDef = row,
                        gridItems = emptyList(),
                        rowGeneration = if (sameHubRows) it.rowGeneration else it.rowGeneration + 1,
                    )
                }
            }

            "saved_collections" -> {
                // Runs in localRowJob so it keeps collecting after this call returns, until the
                // next fetchRow or section load cancels it.
                localRowJob = viewModelScope.launch {
                    fetchLocalFlow(rowIndex, sectionIndex, mediaFilter) {
                        catalogRepository.getGridContent(row, mediaFilter).map { Result.success(it) }
                    }
                }
            }

            "watchlist", "library" -> {
                localRowJob = viewModelScope.launch {
                    fetchLocalFlow(rowIndex, sectionIndex, mediaFilter) {
                        catalogRepository.getGridContent(row, mediaFilter).map { Result.success(it) }
                    }
                }
            }

            else -> fetchCatalogRow(sectionIndex, rowIndex, row, mediaFilter)
        }
    }

    private suspend fun fetchCatalogRow(
        sectionIndex: Int,
        rowIndex: Int,
        row: CatalogDefinition,
        filter: String,
    ) {
        val result = catalogRepository.fetchGridContent(
            row,
            filter.takeIf { it != MEDIA_FILTER_MIXED },
        )
        val hiddenIds = userSettingsRepository.hiddenIds.first()

        // A superseded request leaves the state untouched.
        if (isRowStale(sectionIndex, rowIndex, filter)) return

        val error = result.exceptionOrNull()
        if (error == null) {
            // A success with null content changes nothing.
            val content = result.getOrNull() ?: return
            val sourceTag = row.source
            AppLog.w(
                "GridScreenVM",
                "fetchCatalogRow: [$rowIndex] ${row.name} -> ${content.items.size} items${
                    content.error?.let { ", error=$it" } ?: ""
                }",
            )
            // Seed the addon skip cursor from this fetch.
            if (sourceTag == "addon") {
                // The cursor starts from unfilteredCount rather than from the size of items, and
                // gridHasMore is true only when that count is above 0.
                addonSkipCursor = content.unfilteredCount
                addonEmptyStreak = 0
            }
            _uiState.update {
                it.copy(
                    gridLoading = false,
                    gridItems = filterHidden(content.items, hiddenIds.toSet()),
                    gridHubDef = null,
                    gridError = content.error,
                    gridHasMore = sourceTag == "addon" && content.unfilteredCount > 0,
                    rowGeneration = it.rowGeneration + 1,
                )
            }
            // If an addon row comes back fully empty, treat it as a data
            // signal and hide it.
            if (sourceTag == "addon" &&
                content.error == null &&
                content.items.isEmpty() &&
                (filter == MEDIA_FILTER_MOVIE || filter == MEDIA_FILTER_SERIES)
            ) {
                // Each id is recorded once per filter; the republish drops the row from the rail,
                // and publishFilteredRows selects row 0 once this row is gone.
                val emptinessChecks = addonEmptyRowIds[filter] ?: emptySet()
                if (row.id !in emptinessChecks) {
                    addonEmptyRowIds = addonEmptyRowIds + (filter to (emptinessChecks + row.id))
                    republishIfRowsChanged(filter)
                }
            }
        } else {
            AppLog.w(
                "GridScreenVM",
                "fetchCatalogRow: [$rowIndex] ${row.name} failed: ${error.message}",
            )
            // On failure the previous grid items stay and only the error is shown.
            _uiState.update {
                it.copy(
                    gridLoading = false,
                    gridError = error.message,
                )
            }
        }
    }

    /**
     * Collects until the selection moves away: takeWhile ends collection at the first emission
     * after that. Null emissions are skipped, and a failed result clears the items and shows its
     * message.
     */
    private suspend fun fetchLocalFlow(
        rowIndex: Int,
        sectionIndex: Int,
        mediaFilter: String,
        source: () -> Flow<Result<CatalogContent>?>,
    ) {
        source()
            .takeWhile {
                !isRowStale(sectionIndex, rowIndex, mediaFilter)
            }
            .collect { result ->
                if (result == null) return@collect

                _uiState.update {
                    val catalog = result.getOrNull()

                    it.copy(
                        gridLoading = false,
                        gridItems = catalog?.items ?: emptyList(),
                        gridHubDef = null,
                        gridError = result.exceptionOrNull()?.message,
                    )
                }
            }
    }

    /**
     * Any difference in section, row or filter from the values a request captured makes it stale.
     */
    private fun isRowStale(
        sectionIndex: Int,
        rowIndex: Int,
        filter: String,
    ): Boolean {
        val state = _uiState.value

        return state.selectedSectionIndex != sectionIndex ||
                state.selectedRowIndex != rowIndex ||
                state.mediaTypeFilter != filter
    }

    /**
     * Fills the focused preview from the cache, else from the network. With lockDescription the
     * shown item is merged with backfill from the result; otherwise the result replaces it and its
     * poster is put on the matching grid item. Each write first checks that the focused item still
     * has this type and id.
     */
    private suspend fun fetchPreviewMeta(
        focusedPreview: MetaPreview,
        type: String,
        id: String,
        lockDescription: Boolean,
    ) {
        val lastFocused = _focusedItem
        val cached = metaRepository.getCachedPreview(type, id)
        if (cached != null) {
            // Checked before the update so the poster swap follows the same focus test as the
            // write.
            val cachedStillFocused = lastFocused.value.stillFocused(type, id)
            lastFocused.update {
                if (!it.stillFocused(type, id)) it
                else if (lockDescription) focusedPreview.mergeBackfill(cached) else cached
            }
            if (cachedStillFocused && !lockDescription) {
                swapLocalizedPoster(type, id, cached.poster)
            }
            return
        }
        // A failed or empty response still marks the focused item as catalogEnriched.
        val body = metaRepository.getMetaPreview(type, id).getOrNull()
        val meta = body?.meta?.withNormalizedId()
        if (meta != null) {
            val resolved = meta.toPreview()
            val stamped = if (lockDescription) {
                focusedPreview.mergeBackfill(resolved)
            } else {
                resolved.copy(catalogEnriched = true)
            }
            val stamp = lastFocused.value
            val cachedStillFocused = stamp.stillFocused(type, id)
            lastFocused.update {
                if (!it.stillFocused(type, id)) it else stamped
            }
            if (cachedStillFocused && !lockDescription) {
                swapLocalizedPoster(type, id, resolved.poster)
            }
        } else {
            lastFocused.update {
                if (!it.stillFocused(type, id)) it
                else focusedPreview.copy(catalogEnriched = true)
            }
        }
    }

    /**
     * Compares type and id only; a null receiver matches only when both arguments are null.
     */
    private fun MetaPreview?.stillFocused(type: String?, id: String?): Boolean =
        this?.type == type && this?.id == id

    /**
     * Puts [aiostreamspostertype] on the grid item matching [type] and [id],
     * publishing only when the grid items change.
     */
    private fun swapLocalizedPoster(type: String, id: String, aiostreamspostertype: String?) {
        _uiState.update { state ->
            val newItems = withLocalizedPoster(type, id, aiostreamspostertype, state.gridItems)
            // The identity check publishes only when withLocalizedPoster returns a different list
            // instance.
            if (newItems === state.gridItems) state else state.copy(gridItems = newItems)
        }
    }

    /**
     * Shows the item at once and enriches it in the background. Outside an English locale an item
     * not yet catalogEnriched is shown without its localizable text until metadata arrives, and
     * person and collection items are marked enriched with no fetch.
     */
    fun setFocusedItem(item: MetaPreview?) {
        // Cancelling first keeps an earlier item's fetch from writing over this one.
        metaFetchJob?.cancel()
        metaFetchJob = null
        val lastFocused = _focusedItem
        if (item == null) {
            lastFocused.value = null
            return
        }
        val catalogEnriched = item.catalogEnriched
        val english = isEnglishLocale()
        val preLocalized = if (english || catalogEnriched) item else item.withoutLocalizableText()
        lastFocused.value = preLocalized

        // Without a type or id the prepared item stays and nothing is fetched.
        val type = item.type ?: return
        val id = item.id ?: return

        if (type == "person" || type == "collection") {
            lastFocused.value = preLocalized.copy(catalogEnriched = true)
            return
        }

        // getCachedPreview suspends, so the cache lookup runs in the job that also fetches.
        metaFetchJob = viewModelScope.launch {
            val cached = metaRepository.getCachedPreview(type, id)
            if (cached != null) {
                // In English the cache only backfills the shown item; elsewhere it replaces it and
                // its poster goes onto the grid item.
                lastFocused.value = if (english) item.mergeBackfill(cached) else cached
                if (!english) swapLocalizedPoster(type, id, cached.poster)
                return@launch
            }

            // In English, an item that already carries every detail field needs no
            // fetch; series are not checked for a runtime.
            if (!catalogEnriched) {
                if (english) {
                    val seriesEpisodesNeeded = type == "series"
                    val itemHydrated = !item.name.isNullOrBlank() &&
                        !item.description.isNullOrBlank() &&
                        !item.logo.isNullOrBlank() &&
                        !item.releaseInfo.isNullOrBlank() &&
                        !item.genres.isNullOrEmpty() &&
                        !item.imdbRating.isNullOrBlank() &&
                        !item.ratings.isNullOrEmpty() &&
                        !item.certification.isNullOrBlank() &&
                        (seriesEpisodesNeeded || !item.runtime.isNullOrBlank())
                    if (itemHydrated) return@launch
                }
                // English passes lockDescription true, so the result is merged into the shown
                // item; an already enriched item that misses the cache is left as shown.
                fetchPreviewMeta(item, type, id, english)
            }
        }
    }

    fun onRowFocused(index: Int) {
        // Ignores the already selected row and indices outside the rail.
        if (index == _uiState.value.selectedRowIndex || index !in _uiState.value.rows.indices) return

        // The state changes before the trigger fires, so the rail collector and later stale checks
        // see the new index.
        _uiState.update { it.copy(selectedRowIndex = index, gridLoading = true, gridError = null) }
        railTrigger.value = index
    }

    fun onSectionFocused(index: Int) {
        val state = _uiState.value
        // && binds tighter than ||, so an out-of-range index always returns, and a section that is
        // selected but not yet applied can be requested again.
        if (index !in sections.indices || index == state.selectedSectionIndex &&
            index == state.appliedSectionIndex) return

        _uiState.update {
            it.copy(
                selectedSectionIndex = index,
                gridLoading = true,
                gridError = null,
            )
        }

        // tryEmit cannot fail with replay 1 and DROP_OLDEST.
        sectionTrigger.tryEmit(index)
    }
}
