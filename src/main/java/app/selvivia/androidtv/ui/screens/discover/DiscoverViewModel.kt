/*
 * Drives the discover grid screen through a single UI state flow. It builds a base list of
 * catalogs from one of three places: a custom screen's rows, the discover catalogs, or the rows of
 * the applied hub item. That list is narrowed by the media-type chip and by catalogs found to be
 * empty. One catalog and one genre are then loaded into the grid, addon catalogs page forward with
 * a raw skip cursor, and full metadata is fetched for the focused item. Each new load cancels the
 * jobs it replaces, so a newer load supersedes older ones. initialize is the expected entry point:
 * it fills the base list and then runs refreshCatalogs, which leads to loadCatalog.
 */
package app.selvivia.androidtv.ui.screens.discover

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.RowEnrichmentManager
import app.selvivia.androidtv.data.SavedCollectionRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.repository.CatalogContent
import app.selvivia.androidtv.domain.repository.CatalogRepository
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.MetaResponse
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.withLocalizedPoster
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import app.selvivia.androidtv.domain.stremio.withoutLocalizableText
import app.selvivia.androidtv.domain.model.toMetaPreview
import app.selvivia.androidtv.ui.LayoutSwapAnchor
import app.selvivia.androidtv.ui.screens.hub.HubChipsSource
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.HIDDEN_EXEMPT_SOURCES
import app.selvivia.androidtv.utils.filterHidden
import app.selvivia.androidtv.utils.filterItemsForMediaType
import app.selvivia.androidtv.utils.filterNewItems
import app.selvivia.androidtv.utils.isEnglishLocale
import app.selvivia.androidtv.utils.mediaTypeMatchesFilter
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A non-null hubSource switches every catalog path to hub mode. In that mode the base list comes
 * from hub item rows, genres are empty and customScreenId is not read. mediaFilterEnabled decides
 * whether the profile's saved media-type filter is applied or "mixed" is used.
 */
class DiscoverViewModel(
    application: Application,
    private val catalogRepository: CatalogRepository,
    private val metaRepository: MetaRepository,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    savedCollectionRepository: SavedCollectionRepository,
    private val customScreenId: Int?,
    private val hubSource: HubChipsSource?,
    private val mediaFilterEnabled: Boolean,
) : AndroidViewModel(application) {

    /**
     * Counts loadMore pages in a row that returned raw items but showed none of them. Paging stops
     * at 20. It is reset by loadCatalog, by any page that shows items or is empty, and after a
     * probe burst.
     */
    private var addonConsecutiveEmptyAppendPages: Int = 0
    /**
     * Background pass from runAddonEmptinessPass; each new pass cancels the previous one.
     */
    private var addonEmptinessJob: Job? = null
    /**
     * Raw items taken from the addon so far, before hidden, media-type or duplicate filtering, and
     * sent as "skip". Counting raw items keeps offsets aligned: 50 fetched with 15 filtered out
     * still gives a next request with skip=50.
     */
    private var addonSkipCursor: Int = 0
    /**
     * Load of the selected catalog. Cancelled by loadCatalog, clearForNoVisibleCatalog and
     * initialize.
     */
    private var catalogJob: Job? = null
    private var enrichedLocaleTag: String? = null
    private var filterJob: Job? = null
    /**
     * Job of loadHubItem; applyHubItem cancels it before starting another.
     */
    private var hubItemJob: Job? = null
    /**
     * Job of loadHubCatalogs or loadAllCatalogs started by initialize; each initialize call
     * cancels it first.
     */
    private var loadJob: Job? = null
    /**
     * Addon page append; cancelled by loadCatalog, clearForNoVisibleCatalog and each new loadMore.
     */
    private var loadMoreJob: Job? = null
    private var localEmptinessJob: Job? = null
    /**
     * Cache look-up or full meta fetch for the focused item. A new focus cancels it, and so does a
     * catalog load.
     */
    private var metaFetchJob: Job? = null
    /**
     * Set by initialize just before a hub reload. loadHubCatalogs reads its hubItemSlug to restore
     * the chip and then clears it.
     */
    private var pendingAnchor: LayoutSwapAnchor? = null
    /**
     * While non-null, selectCatalog reapplies even an already selected catalog.
     * flushPendingFilters passes it to selectCatalog, which clears it.
     */
    private var pendingCatalog: CatalogOption? = null
    /**
     * While non-null, selectGenre reapplies even the current genre; flushPendingFilters passes it
     * to selectGenre, which clears it.
     */
    private var pendingGenre: String? = null
    /**
     * Passed to selectHubItem by flushPendingFilters; selectHubItem clears it.
     */
    private var pendingHubItem: Int? = null

    /**
     * Nearly every write reads the current value, copies it and assigns the copy; only the
     * hidden-ids collector uses update.
     */
    private val _uiState = MutableStateFlow(DiscoverUiState())
    val uiState: StateFlow<DiscoverUiState> = _uiState.asStateFlow()

    /**
     * loadCatalog reads .value for saved collections. stateIn only starts collecting on
     * subscription, so .value stays the empty initial list until something collects the flow.
     * Collection stops 2 seconds after the last subscriber leaves.
     */
    val savedCollections: StateFlow<List<SavedCollection>> = savedCollectionRepository.collections
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(2000), emptyList())

    // Per media-type filter key ("movie", "series", "mixed"): catalog ids known to be empty.
    private var emptyLocalRowIds: Map<String, Set<Int>> = emptyMap()
    /**
     * Filled by runAddonEmptiness, which replaces the whole set for one key. Read by
     * visibleCatalogOptions.
     */
    private var addonEmptyIds: Map<String, Set<Int>> = emptyMap()

    /**
     * Non-hub base list set by loadAllCatalogs. initialize treats it being empty as a sign that
     * the static load has not happened yet.
     */
    private var allVisibleCatalogs: List<CatalogOption> = emptyList()

    /**
     * Jobs are keyed by "discover"; each new grid load removes and cancels that key.
     */
    private val enrichmentManager = RowEnrichmentManager(metaRepository)

    init {
        // Drops newly hidden items from the grid unless the selected catalog's source is exempt.
        viewModelScope.launch {
            // Runs for the ViewModel's whole life, so hiding an item takes effect without
            // reloading the catalog.
            userSettingsRepository.hiddenIds.collect { hidden ->
                _uiState.update { state ->
                    if (state.selectedCatalog?.definition?.source in HIDDEN_EXEMPT_SOURCES) return@update state
                    // A null hidden set counts as empty, so nothing is removed.
                    val filtered = filterHidden(state.items, hidden.orEmpty().toSet())
                    // Returning the same state when no item was removed keeps the flow from
                    // emitting.
                    if (filtered.size != state.items.size) state.copy(items = filtered) else state
                }
            }
        }
    }

    private val _enrichedPreviews = MutableStateFlow<Map<String, MetaPreview>>(emptyMap())
    val enrichedPreviews: StateFlow<Map<String, MetaPreview>> = _enrichedPreviews.asStateFlow()
    private val enrichInFlight = LinkedHashSet<String>()
    private val enrichFailed = LinkedHashSet<String>()

    // Catalog definitions of the applied hub item and the hub's preset order.
    private var hubSpecRows: List<CatalogDefinition> = emptyList()
    /**
     * Passed to getCatalogDefinitions whenever a hub item is applied.
     */
    private var hubPresetOrder: List<String> = emptyList()

    // Fixed media-type chips offered by the filter.
    private fun fixedMediaTypes(): List<MediaTypeOption> = buildList {
        add(MediaTypeOption("movie"))
        add(MediaTypeOption("series"))
        add(MediaTypeOption("mixed"))
    }

    /**
     * Takes only the first emission of the active profile. A null profile, null settings or any
     * value other than the three keys gives "mixed".
     */
    private suspend fun savedMediaTypeFilter(): String =
        userSettingsRepository.activeProfile.first()?.settings?.gridMediaTypeFilter
            ?.takeIf { it in setOf("mixed", "movie", "series") }
            ?: "mixed"

    // Fetches the full meta of the focused preview and updates focusedItem only if the
    // preview is still focused when the data arrives.
    private suspend fun fetchFullMeta(focusedPreview: MetaPreview) {
        // Items with no type or id, and collection items, get no full meta.
        val type = focusedPreview.type ?: return
        if (type == "collection") return
        val id = focusedPreview.id ?: return
        // English keeps the catalog preview and backfills it. Any other locale replaces the
        // preview and its grid poster with the fetched data.
        val deviceIsEnglish = isEnglishLocale()
        val cached = metaRepository.getCachedPreview(type, id)
        if (cached != null) {
            // Checked after the suspending look-up, so focus that has already moved on is not
            // overwritten.
            if (_uiState.value.focusedItem?.id == id) {
                // Example: an English catalog preview with no logo merges the cached logo in, and
                // its grid poster is left unchanged because null is passed.
                val merged = if (deviceIsEnglish) focusedPreview.mergeBackfill(cached) else cached
                _uiState.value = _uiState.value.copy(
                    items = withLocalizedPoster(
                        type,
                        id,
                        if (deviceIsEnglish) null else cached.poster,
                        _uiState.value.items,
                    ),
                    focusedItem = merged,
                )
            }
            return
        }
        // A failed fetch is handled the same way as a missing meta.
        val result = metaRepository.getMetaPreview(type, id).getOrNull()
        // Any result that is not a MetaResponse gives null here and takes the no-meta path.
        val meta = (result as? MetaResponse)?.meta?.withNormalizedId()
        if (meta == null) {
            // Keep the catalog preview and flag that no full meta exists.
            if (_uiState.value.focusedItem?.id == id) {
                // Marking the preview enriched while keeping the catalog data records that the
                // fetch has already been tried.
                _uiState.value = _uiState.value.copy(focusedItem = focusedPreview.copy(enriched = true))
            }
            return
        }
        val preview = meta.toPreview()
        // Outside English, the fetched preview is flagged enriched directly because it replaces
        // the catalog one.
        val merged = if (deviceIsEnglish) focusedPreview.mergeBackfill(preview) else preview.copy(enriched = true)
        if (_uiState.value.focusedItem?.id == id) {
            _uiState.value = _uiState.value.copy(
                items = withLocalizedPoster(
                    type,
                    id,
                    if (deviceIsEnglish) null else preview.poster,
                    _uiState.value.items,
                ),
                focusedItem = merged,
            )
        }
    }

    /**
     * Two options are the same catalog when their source, sourceId and mediaType agree; names and
     * other fields do not count. Two nulls match; one null does not.
     */
    private fun matches(option: CatalogOption?, other: CatalogOption?): Boolean {
        if (option != null && other != null) {
            val definition = option.definition
            val otherDefinition = other.definition
            return definition.source == otherDefinition.source &&
                definition.sourceId == otherDefinition.sourceId &&
                definition.mediaType == otherDefinition.mediaType
        }
        return option == other
    }

    /**
     * Cancels the load, catalog and meta jobs before deciding whether anything needs to be
     * reloaded.
     */
    fun initialize(reloadContent: Boolean, pendingAnchor: LayoutSwapAnchor?) {
        loadJob?.cancel()
        catalogJob?.cancel()
        metaFetchJob?.cancel()
        val filterByMediaType = mediaFilterEnabled

        if (hubSource != null) {
            val hubItemsReady = _uiState.value.hubItems.isNotEmpty()
            val hubSpecsReady = hubSpecRows.isNotEmpty()
            // A reload happens when one is asked for or when the hub items or rows are missing.
            // Otherwise only the saved filter and the anchored chip are reapplied.
            if (reloadContent || !hubItemsReady || !hubSpecsReady) {
                // Stashed here because loadHubCatalogs reads it after the hub has been fetched.
                this.pendingAnchor = pendingAnchor
                loadJob = viewModelScope.launch { loadHubCatalogs(hubSource) }
            } else {
                if (filterByMediaType) viewModelScope.launch { applyMediaTypeFromSettings() }
                pendingAnchor?.hubItemSlug?.let { slug ->
                    val restoreIndex = _uiState.value.hubItems.indexOfFirst { it.slug == slug }
                    // An unknown slug gives -1 and leaves the current chip alone.
                    if (restoreIndex >= 0) selectHubItem(restoreIndex)
                }
            }
            // In hub mode the static catalog path never runs.
            return
        }

        // Both the base catalogs and the chips must be present to skip the static reload.
        val staticReady = allVisibleCatalogs.isNotEmpty() && _uiState.value.mediaTypes.isNotEmpty()
        if (reloadContent || !staticReady) {
            loadJob = viewModelScope.launch { loadAllCatalogs(reloadContent) }
        } else {
            if (filterByMediaType) viewModelScope.launch { applyMediaTypeFromSettings() }
        }
    }

    /**
     * Does nothing when the selected chip already has the saved type. Otherwise applyMediaType
     * refreshes the catalogs and starts the emptiness pass.
     */
    private suspend fun applyMediaTypeFromSettings() {
        val filter = savedMediaTypeFilter()
        if (_uiState.value.selectedMediaType?.type == filter) return
        fixedMediaTypes()
            .firstOrNull { it.type == filter }
            ?.let { applyMediaType(it) }
    }

    // Loads all visible catalogs and selects the media-type chip to start from.
    private suspend fun loadAllCatalogs(reloadContent: Boolean) {
        // The repository must be this implementation; any other class makes the cast throw and
        // ends the load job.
        val repository = catalogRepository as CatalogRepositoryImpl
        // Suspends until the definitions list has at least one entry.
        val definitions = repository.definitions.first { it.isNotEmpty() }
        // A custom screen's own rows, else (as the board does with showHome) the discover catalogs
        // in their discover order.
        val rowIds = customScreenId?.let { id -> repository.screens.first().firstOrNull { it.id == id } }?.rowCatalogIds
        // Keeps the screen's row order and drops ids with no definition. An unknown customScreenId
        // falls back to the discover catalogs.
        val shown = rowIds?.mapNotNull { id -> definitions.firstOrNull { it.id == id } }
            ?: definitions.filter { it.showDiscover }.sortedBy { it.discoverOrder }
        allVisibleCatalogs = shown.map { CatalogOption(it, it.name) }
        val mediaTypes = fixedMediaTypes()
        val filter = if (mediaFilterEnabled) savedMediaTypeFilter() else "mixed"
        // A reload drops the previous chip and takes the saved one. With the filter disabled
        // "mixed" is used, so a saved "movie" is ignored.
        val selectedMediaType = _uiState.value.selectedMediaType.takeIf { !reloadContent && it != null }
            ?: mediaTypes.firstOrNull { it.type == filter }
        _uiState.value = _uiState.value.copy(
            mediaTypes = mediaTypes,
            selectedMediaType = selectedMediaType,
        )
        refreshCatalogs()
        // Started after the refresh, so the grid loads without waiting for the emptiness checks.
        runAddonEmptinessPass(selectedMediaType?.type)
    }

    // Loads the active hub's items and applies the restored or the first one.
    private suspend fun loadHubCatalogs(hubSource: HubChipsSource) {
        // A null hub leaves no hub items, and selectHubItem then ignores index 0.
        val hub = hubSource.getActiveHub()
        hubPresetOrder = hub?.presetOrder.orEmpty()
        // Cleared so that selectHubItem applies the item again even when its index equals
        // appliedHubItemIndex.
        hubSpecRows = emptyList()
        _uiState.value = _uiState.value.copy(hubItems = hub?.items.orEmpty(), selectedHubItemIndex = 0)
        val slug = pendingAnchor?.hubItemSlug
        pendingAnchor = null
        val restoreIndex = if (slug != null) _uiState.value.hubItems.indexOfFirst { it.slug == slug } else -1
        // Falls back to the first hub item when the slug is missing or unknown.
        selectHubItem(if (restoreIndex >= 0) restoreIndex else 0)
    }

    // Resolves the catalog rows of one hub item and shows them.
    private suspend fun loadHubItem(index: Int, hubSource: HubChipsSource, item: HubItem) {
        // The rows come from the hub source using the hub's preset order.
        hubSpecRows = hubSource.getCatalogDefinitions(item, hubPresetOrder)
        // A newer applyHubItem cancels this job. The rows are already stored at that point, but
        // the applied index and the refresh are skipped.
        currentCoroutineContext().ensureActive()
        _uiState.value = _uiState.value.copy(appliedHubItemIndex = index)
        refreshCatalogs()
    }

    /**
     * Does nothing without a hub source or with an index outside the hub items.
     */
    fun applyHubItem(idx: Int) {
        val hubSource = hubSource ?: return
        val item = _uiState.value.hubItems.getOrNull(idx) ?: return
        hubItemJob?.cancel()
        hubItemJob = viewModelScope.launch { loadHubItem(idx, hubSource, item) }
    }

    /**
     * Applying "mixed" still cancels any running emptiness pass, because runAddonEmptinessPass
     * cancels before it checks the type.
     */
    fun applyMediaType(option: MediaTypeOption) {
        _uiState.value = _uiState.value.copy(selectedMediaType = option)
        refreshCatalogs()
        runAddonEmptinessPass(option.type)
    }

    /**
     * Out-of-range indexes and non-hub screens are ignored.
     */
    fun selectHubItem(idx: Int) {
        if (hubSource == null || idx < 0 || idx >= _uiState.value.hubItems.size) return
        filterJob?.cancel()
        pendingHubItem = null
        _uiState.value = _uiState.value.copy(selectedHubItemIndex = idx)
        // Example: with item 2 applied and its rows loaded, selecting 2 again only updates the
        // selection; selecting 3 loads its rows.
        if (idx != _uiState.value.appliedHubItemIndex || hubSpecRows.isEmpty()) {
            applyHubItem(idx)
        }
    }

    /**
     * Used when no catalog passes the filters, so the grid shows neither stale items nor a
     * spinner.
     */
    private fun clearForNoVisibleCatalog() {
        catalogJob?.cancel()
        metaFetchJob?.cancel()
        loadMoreJob?.cancel()
        enrichmentManager.jobs.remove("discover")?.cancel()
        _uiState.value = _uiState.value.copy(
            isLoadingCatalog = false,
            catalogError = null,
            items = emptyList(),
            focusedItem = null,
            isLoadingMore = false,
            hasMoreItems = false,
        )
    }

    /**
     * Refreshes only when the given type is still the selected chip and the visible list, compared
     * with !=, differs from the one shown.
     */
    fun refreshCatalogsIfOptionsChanged(mediaType: String?) {
        if (mediaType == _uiState.value.selectedMediaType?.type &&
            visibleCatalogOptions(mediaType, optionBase()) != _uiState.value.catalogs
        ) {
            refreshCatalogs()
        }
    }

    // Recomputes the catalogs for the current media-type filter and reloads the selected catalog.
    private fun refreshCatalogs() {
        val options = optionBase()
        val visible = visibleCatalogOptions(_uiState.value.selectedMediaType?.type, options)
        // Keeps the previous catalog if an option matching it is still visible; otherwise the
        // first visible one is selected.
        val selected = _uiState.value.selectedCatalog
            ?.let { wanted -> visible.firstOrNull { matches(it, wanted) } ?: visible.firstOrNull() }
            ?: visible.firstOrNull()
        val genres = getGenresForCatalog(selected)
        // The previous genre is kept only if the new catalog offers it.
        val selectedGenre = _uiState.value.selectedGenre?.takeIf { it in genres } ?: genres.firstOrNull()
        // specCatalogsEmpty and specCatalogCount describe the unfiltered base list, not the
        // visible one.
        _uiState.value = _uiState.value.copy(
            catalogs = visible,
            specCatalogsEmpty = options.isEmpty(),
            specCatalogCount = options.size,
            genres = genres,
            selectedCatalog = selected,
            selectedGenre = selectedGenre,
        )
        selected?.let { loadCatalog(it, selectedGenre) } ?: clearForNoVisibleCatalog()
    }

    /**
     * Hub mode builds options from the applied item's rows on every call.
     */
    private fun optionBase(): List<CatalogOption> {
        if (hubSource != null) {
            return hubSpecRows.map { CatalogOption(it, it.name) }
        }
        return allVisibleCatalogs
    }

    /**
     * Only addon catalogs outside hub mode have genres. A non-empty "genre" extra wins over the
     * addon's own genre list.
     */
    fun getGenresForCatalog(option: CatalogOption?): List<String> {
        if (hubSource != null) return emptyList()
        val addon = option?.definition?.sourceMeta as? CatalogSourceMeta.Addon ?: return emptyList()
        val extra = addon.extra.firstOrNull { it.name == "genre" }
        if (extra != null && extra.options.isNotEmpty()) {
            return extra.options
        }
        return addon.genres
    }

    fun selectCatalog(catalog: CatalogOption) {
        filterJob?.cancel()
        // A non-null pendingCatalog forces the reload even for the same catalog.
        if (catalog == _uiState.value.selectedCatalog && pendingCatalog == null) return
        pendingCatalog = null
        pendingGenre = null
        val genres = getGenresForCatalog(catalog)
        val selectedGenre = genres.firstOrNull()
        // Only hub catalogs keep the current focus; every other catalog clears it.
        val restoredHubFocus = _uiState.value.focusedItem.takeIf { catalog.definition.source == "hub" }
        _uiState.value = _uiState.value.copy(
            selectedCatalog = catalog,
            focusedItem = restoredHubFocus,
            genres = genres,
            selectedGenre = selectedGenre,
            items = emptyList(),
        )
        loadCatalog(catalog, selectedGenre)
    }

    /**
     * A null genre is accepted and clears the genre filter; a genre the catalog does not offer is
     * ignored.
     */
    fun selectGenre(genre: String?) {
        filterJob?.cancel()
        val current = _uiState.value
        if (genre != null && genre !in current.genres) return
        if (genre == current.selectedGenre && pendingGenre == null) return
        pendingGenre = null
        _uiState.value = _uiState.value.copy(
            selectedGenre = genre,
            items = emptyList(),
            focusedItem = null,
        )
        _uiState.value.selectedCatalog?.let { loadCatalog(it, genre) }
    }

    /**
     * Cancels every job that could still write into the grid and resets paging before the new
     * source loads.
     */
    private fun loadCatalog(catalog: CatalogOption, genre: String?) {
        catalogJob?.cancel()
        metaFetchJob?.cancel()
        loadMoreJob?.cancel()
        enrichmentManager.jobs.remove("discover")?.cancel()
        addonSkipCursor = 0
        addonConsecutiveEmptyAppendPages = 0
        _uiState.value = _uiState.value.copy(isLoadingMore = false)

        val definition = catalog.definition
        val source = definition.source
        // Saved collections are not shown as grid items; the most recently saved one becomes the
        // focused item instead.
        if (source == "saved_collections") {
            val latestCollection = savedCollections.value.maxByOrNull { it.savedAt }
            _uiState.value = _uiState.value.copy(
                isLoadingCatalog = false,
                catalogError = null,
                items = emptyList(),
                focusedItem = latestCollection?.toMetaPreview(),
                hasMoreItems = false,
            )
            return
        }
        // Hub rows are built by applyHubItem; there is nothing to fetch here.
        if (source == "hub") {
            _uiState.value = _uiState.value.copy(
                isLoadingCatalog = false,
                catalogError = null,
                items = emptyList(),
                hasMoreItems = false,
            )
            return
        }
        val selectedType = _uiState.value.selectedMediaType?.type
        // "mixed" gives null, so the definition's own media type is kept.
        val mediaTypeMatchingSource = selectedType?.takeIf { it != "mixed" }
        // Every source other than watchlist and library goes through the paged content loader.
        if (source != "watchlist" && source != "library") {
            catalogJob = viewModelScope.launch {
                loadCatalogContent(catalog, genre, mediaTypeMatchingSource, selectedType)
            }
            return
        }
        // Watchlist and library definitions are narrowed to the chip type when the chip is movie
        // or series.
        val effectiveDefinition = if (mediaTypeMatchingSource != null) {
            catalog.definition.copy(mediaType = mediaTypeMatchingSource)
        } else definition
        catalogJob = viewModelScope.launch {
            loadLibraryCatalog(catalog, effectiveDefinition, selectedType)
        }
    }

    private suspend fun loadCatalogContent(
        catalog: CatalogOption,
        genre: String?,
        mediaType: String?,
        selectedType: String?,
    ) {
        // Clears the grid so items from the previous catalog are never shown under the new one.
        _uiState.value = _uiState.value.copy(isLoadingCatalog = true, catalogError = null, items = emptyList())
        // Only this first page uses the chip-specific media type; loadMoreContent fetches with the
        // catalog's own definition.
        val definition = if (mediaType != null) catalog.definition.copy(mediaType = mediaType) else catalog.definition
        val extras = mutableMapOf<String, String>()
        genre?.let { extras["genre"] = it }
        val result = catalogRepository.fetchContent(definition, extras)
        // Stops here if a newer load cancelled this one while the fetch was running.
        currentCoroutineContext().ensureActive()
        val fetched = result.getOrNull()?.items.orEmpty()
        val hiddenIds = userSettingsRepository.hiddenIds.first()
        // Example: 50 raw items with 10 hidden and 5 of the wrong type shows 35, yet the cursor
        // becomes 50.
        addonSkipCursor = fetched.size
        // The error message and whatever items exist are stored together. Paging opens only for an
        // addon whose first page was not empty.
        _uiState.value = _uiState.value.copy(
            isLoadingCatalog = false,
            catalogError = result.exceptionOrNull()?.message,
            items = filterHidden(filterItemsForMediaType(selectedType, fetched), hiddenIds.toSet()),
            hasMoreItems = definition.source == "addon" && fetched.isNotEmpty(),
        )
    }

    private suspend fun loadLibraryCatalog(
        catalog: CatalogOption,
        effectiveDefinition: CatalogDefinition,
        selectedType: String?,
    ) {
        // Library sources get neither hidden-item filtering nor paging.
        _uiState.value = _uiState.value.copy(isLoadingCatalog = true, catalogError = null, items = emptyList())
        val result = catalogRepository.fetchContent(effectiveDefinition, mutableMapOf())
        val items = result.getOrNull()?.items.orEmpty()
        currentCoroutineContext().ensureActive()
        // Drops the result if a different catalog was selected meanwhile.
        if (!matches(_uiState.value.selectedCatalog, catalog)) return
        _uiState.value = _uiState.value.copy(
            isLoadingCatalog = false,
            catalogError = result.exceptionOrNull()?.message,
            items = filterItemsForMediaType(selectedType, items),
            hasMoreItems = false,
        )
    }

    fun loadMore() {
        val state = _uiState.value
        val catalog = state.selectedCatalog ?: return
        // A running load, a running append or a closed catalog blocks another append.
        if (state.isLoadingCatalog || state.isLoadingMore || !state.hasMoreItems) return
        if (catalog.definition.source != "addon") return
        loadMoreJob?.cancel()
        loadMoreJob = viewModelScope.launch {
            loadMoreContent(catalog, state)
        }
    }

    private suspend fun loadMoreContent(
        catalog: CatalogOption,
        currentState: DiscoverUiState,
    ) {
        _uiState.value = _uiState.value.copy(isLoadingMore = true)
        val definition = catalog.definition
        // The skip value is the raw cursor, so filtered items still count toward the offset.
        val extras = mutableMapOf("skip" to addonSkipCursor.toString())
        currentState.selectedGenre?.let { extras["genre"] = it }
        val result = catalogRepository.fetchContent(definition, extras)
        currentCoroutineContext().ensureActive()
        // On failure the cursor and hasMoreItems stay as they were.
        result.exceptionOrNull()?.let { error ->
            // A failed page keeps paging open so a later loadMore can retry it.
            _uiState.value = _uiState.value.copy(isLoadingMore = false, catalogError = error.message)
            return
        }
        val fetched = result.getOrNull()?.items ?: emptyList()
        val rawCount = fetched.size
        // Advanced before filtering, by the raw page size.
        addonSkipCursor += fetched.size
        val existing = _uiState.value.items
        // Items already in the grid are dropped before the media-type filter.
        val newItems = filterNewItems(existing, fetched)
        val mediaType = _uiState.value.selectedMediaType?.type
        val isMovieOrSeriesFilter = mediaType == "movie" || mediaType == "series"
        val shown = filterItemsForMediaType(mediaType, newItems)
        val appended: List<MetaPreview>
        val hasMore: Boolean
        // The normal path is taken when the chip is mixed, when something survived filtering, or
        // when the addon returned nothing.
        if (!isMovieOrSeriesFilter || shown.isNotEmpty() || rawCount <= 0) {
            if (definition.source == "addon") {
                // Example: five pages in a row whose items are all duplicates raise the counter to
                // 5; the next page that shows items sets it back to 0.
                addonConsecutiveEmptyAppendPages =
                    if (shown.isEmpty() && fetched.isNotEmpty()) addonConsecutiveEmptyAppendPages + 1 else 0
            }
            // An empty raw page ends paging, and so does a run of 20 fruitless pages.
            hasMore = rawCount > 0 && addonConsecutiveEmptyAppendPages < 20
            appended = shown
        } else {
            // The whole page was filtered out by the media type: probe several pages ahead at once.
            val probeStart = addonSkipCursor
            // The raw size of the page just read is used as the page size for the probes.
            val probed = probeForwardForTypeFilter(probeStart, rawCount, currentState, definition)
            currentCoroutineContext().ensureActive()
            probed.firstNotNullOfOrNull { it.exceptionOrNull() }?.let { error ->
                // A failed probe page keeps paging open too, so a later loadMore can retry it.
                _uiState.value = _uiState.value.copy(isLoadingMore = false, catalogError = error.message)
                return
            }
            val pages = probed.map { it.getOrThrow().items }
            // Example: cursor 40, probe pages of 20, 20, 20 and 0 items leave the cursor at 100.
            addonSkipCursor = probeStart + pages.sumOf { it.size }
            // Any empty probe page means the catalog has ended.
            val reachedEnd = pages.any { it.isEmpty() }
            appended = filterItemsForMediaType(mediaType, filterNewItems(existing, pages.flatten()))
            // Paging closes if the burst showed nothing or reached the end.
            hasMore = appended.isNotEmpty() && !reachedEnd
            addonConsecutiveEmptyAppendPages = 0
            AppLog.w(
                "DiscoverVM",
                "loadMore: probe burst on '${definition.name}' (${pages.sumOf { it.size }} raw over 4 pages) -> " +
                    "${appended.size} shown, hasMore=$hasMore",
                null,
            )
        }
        // Checked again so a cancelled append never writes into the grid.
        currentCoroutineContext().ensureActive()
        _uiState.value = _uiState.value.copy(
            items = existing + appended,
            isLoadingMore = false,
            hasMoreItems = hasMore,
        )
        // shown is the first page's result. After a probe burst it is empty, so the method returns
        // here without enriching.
        if (definition.source != "addon" || shown.isEmpty()) return
        val profile = userSettingsRepository.activeProfile.first()
        if (profile?.settings?.showRatingsOnPosters == true) {
            val items = _uiState.value.items
            if (items.isNotEmpty()) {
                // Enriches every grid item, not only the new ones. Each result replaces the item
                // with the same id.
                enrichmentManager.startEnrichment("discover", items, viewModelScope) { enriched ->
                    _uiState.value = _uiState.value.copy(items = _uiState.value.items.map { if (it.id == enriched.id) enriched else it })
                }
            }
        }
    }

    // Fetches the next four pages of the catalog in parallel, each one page size further on.
    private suspend fun probeForwardForTypeFilter(
        start: Int,
        pageSize: Int,
        state: DiscoverUiState,
        definition: CatalogDefinition,
    ): List<Result<CatalogContent>> = coroutineScope {
        (0 until 4).map { page ->
            async {
                // Example: start 40 and page size 20 request skips 40, 60, 80 and 100. awaitAll
                // returns the results in that order.
                val extras = mutableMapOf("skip" to (start + page * pageSize).toString())
                state.selectedGenre?.let { extras["genre"] = it }
                catalogRepository.fetchContent(definition, extras)
            }
        }.awaitAll()
    }

    /**
     * Applies pending values in this order: catalog, genre, hub item. Each select call clears its
     * own pending value.
     */
    fun flushPendingFilters() {
        filterJob?.cancel()
        pendingCatalog?.let { selectCatalog(it) }
        pendingGenre?.let { selectGenre(it) }
        pendingHubItem?.let { selectHubItem(it) }
    }

    // Checks the addon catalogs for the movie or series filter in the background and hides the empty ones.
    private fun runAddonEmptinessPass(mediaType: String?) {
        addonEmptinessJob?.cancel()
        // Only the movie and series chips run a pass; other types just cancel the previous one.
        if (mediaType != "movie" && mediaType != "series") return
        // Works on the current base list, so in hub mode only the applied item's addon rows are
        // checked.
        val addonGroups = optionBase().map { it.definition }.filter { it.source == "addon" }
        if (addonGroups.isEmpty()) return
        addonEmptinessJob = viewModelScope.launch {
            runAddonEmptiness(addonGroups, mediaType)
        }
    }

    // Records the addon catalogs that return no rows of the given media type.
    private suspend fun runAddonEmptiness(definitions: List<CatalogDefinition>, mediaType: String?) {
        val key = mediaType ?: return
        val emptyIds = mutableSetOf<Int>()
        for (definition in definitions) {
            // A failed fetch skips that catalog, so it stays visible.
            val items = catalogRepository.fetchContent(definition, mutableMapOf()).getOrNull()?.items ?: continue
            if (filterItemsForMediaType(key, items).isEmpty()) emptyIds += definition.id
        }
        currentCoroutineContext().ensureActive()
        // Replaces the set for this key only; sets for other keys are kept.
        addonEmptyIds = addonEmptyIds + (key to emptyIds)
        // The refresh is ignored if the chip has changed since the pass started.
        refreshCatalogsIfOptionsChanged(key)
    }

    fun setFocusedItem(item: MetaPreview) {
        val catalogEnriched = item.catalogEnriched
        val deviceIsEnglish = isEnglishLocale()
        // Outside English, catalog text is removed unless the catalog already enriched the item.
        // The fetched or cached data supplies it afterwards.
        val displayItem = if (deviceIsEnglish || catalogEnriched) {
            item
        } else {
            item.withoutLocalizableText()
        }
        _uiState.value = _uiState.value.copy(focusedItem = displayItem)
        // An item with no type or id is shown but gets no further data.
        val type = item.type ?: return
        val id = item.id ?: return
        // Only one cache look-up or full meta fetch runs at a time. The latest focus wins.
        metaFetchJob?.cancel()
        metaFetchJob = viewModelScope.launch {
        val cached = metaRepository.getCachedPreview(type, id)
        if (cached != null) {
            val merged = if (deviceIsEnglish) item.mergeBackfill(cached) else cached
            _uiState.value = _uiState.value.copy(
                items = withLocalizedPoster(
                    type,
                    id,
                    if (deviceIsEnglish) null else cached.poster,
                    _uiState.value.items,
                ),
                focusedItem = merged,
            )
            return@launch
        }
        // A catalog-enriched item with no cache entry keeps the catalog data.
        if (catalogEnriched) return@launch
        // An English preview that already has every hero-panel field needs no full meta fetch.
        if (deviceIsEnglish &&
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
        ) return@launch
        // fetchFullMeta looks up the cache again and only writes if this item is still focused.
        fetchFullMeta(item)
        }
    }

    /**
     * Any chip other than movie or series reads the "mixed" empty sets.
     */
    private fun visibleCatalogOptions(mediaType: String?, options: List<CatalogOption>): List<CatalogOption> {
        val key = mediaType?.takeIf { it == "movie" || it == "series" } ?: "mixed"
        val emptyLocal = emptyLocalRowIds[key] ?: emptySet()
        val emptyAddon = addonEmptyIds[key] ?: emptySet()
        return options.filter { option ->
            val definition = option.definition
            val id = definition.id
            // Example: with the "movie" chip, a series-only catalog fails mediaTypeMatchesFilter,
            // and an addon recorded under "movie" as empty is hidden even though its type matches.
            mediaTypeMatchesFilter(definition.mediaType, mediaType) && id !in emptyLocal && id !in emptyAddon
        }
    }
}
