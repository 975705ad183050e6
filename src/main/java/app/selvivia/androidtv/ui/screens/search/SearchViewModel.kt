/*
 * Drives a TV search screen: it loads search catalogs from the installed addons, runs a debounced
 * query against every catalog in parallel, and merges each result row into one UI state as it
 * arrives. All state lives in one MutableStateFlow, and a collector started in init refilters rows
 * whenever hidden ids change. A search waits on initJob before reading the catalog lists, so a
 * load started by initialize finishes before any catalog is queried. Focusing an item may fetch
 * fuller metadata, which updates the focused item and, outside English, the poster shown in rows.
 * The init, search and meta jobs are each cancelled before being replaced, so only the latest of
 * each runs.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.RowEnrichmentManager
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.withLocalizedPoster
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import app.selvivia.androidtv.domain.stremio.withoutLocalizableText
import app.selvivia.androidtv.utils.isEnglishLocale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class SearchViewModel(
    private val addonRepository: AddonRepository,
    private val metaRepository: MetaRepository,
    private val catalogRepository: CatalogRepositoryImpl,
    private val userSettingsRepository: UserSettingsRepositoryImpl
) : ViewModel() {

    internal val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * Cleared at the start of every search, including a blank one; rows are passed through it as
     * they arrive.
     */
    private val enrichmentManager = RowEnrichmentManager(metaRepository)

    init {
        viewModelScope.launch {
            // Each new hidden-id set refilters the rows already shown, so hiding an item takes
            // effect without running a new search.
            userSettingsRepository.hiddenIds.collect { hidden ->
                _uiState.update { state ->
                    state.copy(rows = catalogRepository.filterAndDedupeRows(state.rows, hidden))
                }
            }
        }
    }

    /**
     * Kept split by type, then concatenated as movie, series, other in search(); that order sets
     * each row's sortIndex.
     */
    private var movieSearchCatalogs: List<SearchCatalogEntry> = emptyList()
    private var seriesSearchCatalogs: List<SearchCatalogEntry> = emptyList()
    private var otherSearchCatalogs: List<SearchCatalogEntry> = emptyList()

    private var initJob: Job? = null
    /**
     * Compared against the freshly read addon list to skip a reload; null makes the next
     * comparison fail.
     */
    private var lastAddonUrls: List<String>? = null
    private var metaFetchJob: Job? = null

    /**
     * RESULTS asks the screen to move focus to the results; consumePendingFocus resets it to NONE
     * once handled.
     */
    fun applyQueryAndSearch(query: String) {
        _uiState.update {
            it.copy(
                query = query,
                mode = SearchMode.ACTIVE,
                pendingFocus = SearchFocusTarget.RESULTS
            )
        }
        search()
    }

    fun consumePendingFocus() {
        _uiState.update { it.copy(pendingFocus = SearchFocusTarget.NONE) }
    }

    /**
     * Loads the search catalogs; [force] restarts loading and cancels running searches and meta fetches.
     */
    fun initialize(force: Boolean) {
        // A non-forced call while a load is running keeps that load; otherwise any earlier job is
        // cancelled and a new one started.
        if (!force && initJob?.isActive == true) return
        initJob?.cancel()

        if (force) {
            searchJob?.cancel()
            metaFetchJob?.cancel()
            // Clearing this means a later non-forced call reloads even if this forced load is
            // cancelled before storing the new list.
            lastAddonUrls = null
        }

        initJob = viewModelScope.launch {
            loadSearchCatalogs(force)
        }
    }

    private suspend fun loadSearchCatalogs(force: Boolean) {
        val addonUrls = addonRepository.getInstalledAddonUrls()
        // Skip reloading when the installed addons did not change
        if (!force && addonUrls == lastAddonUrls) return
        lastAddonUrls = addonUrls

        val catalogs = catalogRepository.getSearchCatalogs(addonUrls)
        movieSearchCatalogs = catalogs.filter { it.catalog.type == "movie" }
        seriesSearchCatalogs = catalogs.filter { it.catalog.type == "series" }
        // Any type string other than "movie" or "series" lands here.
        otherSearchCatalogs = catalogs.filter { it.catalog.type != "movie" && it.catalog.type != "series" }
        _uiState.update { it.copy(isInitializing = false) }
    }

    fun updateQuery(query: String) {
        // Only stores the text; search() must be called to run it.
        _uiState.value = _uiState.value.copy(query = query)
    }

    private var searchJob: Job? = null

    fun search() {
        // Each call cancels the pending one, so keystrokes less than 400 ms apart restart the
        // debounce and only the last query runs.
        searchJob?.cancel()
        enrichmentManager.clear()

        val query = uiState.value.query.trim()
        // A query of only spaces trims to blank and clears rows and counters without launching
        // anything.
        if (query.isBlank()) {
            _uiState.value = _uiState.value.copy(
                isSearching = false,
                rows = emptyList(),
                focusedItem = null,
                hasSearched = false,
                searchCompleted = 0,
                searchTotal = 0
            )
            return
        }

        searchJob = viewModelScope.launch {
            // Debounce
            delay(400)

            // Record the query in the background if the active profile allows it.
            viewModelScope.launch {
                // Launched in viewModelScope rather than inside searchJob, so a later cancel of
                // this search does not cancel the recording.
                recordSearchIfEnabled(query)
            }

            // Returns at once when no load was started or it already ended, cancelled or not.
            initJob?.join()

            val currentCatalogs = movieSearchCatalogs + seriesSearchCatalogs + otherSearchCatalogs
            // focusedItem is reset here, so the focus check after the search sees only an item
            // focused while results were arriving.
            _uiState.update {
                it.copy(
                    isSearching = true,
                    rows = emptyList(),
                    focusedItem = null,
                    hasSearched = false,
                    searchCompleted = 0,
                    searchTotal = currentCatalogs.size
                )
            }

            // One failing fetch does not cancel its siblings, and the block returns only after
            // every child ends, so the completion update below follows all rows.
            supervisorScope {
                // Read once per search; changes made during the search are applied by the
                // collector started in init.
                val hiddenIds = userSettingsRepository.hiddenIds.first()
                currentCatalogs.forEachIndexed { index, searchCatalog ->
                    launch {
                        // A failed fetch still yields an empty row that is counted, so
                        // searchCompleted can reach searchTotal.
                        val items = catalogRepository.fetchSearchResults(
                            baseUrl = searchCatalog.addon.url,
                            type = searchCatalog.catalog.type,
                            id = searchCatalog.catalog.id,
                            query = query
                        )

                        val newRow = SearchRowState(
                            catalog = searchCatalog.catalog,
                            addon = searchCatalog.addon,
                            items = items.getOrDefault(emptyList()),
                            sortIndex = index,
                        )

                        // update may rerun its lambda under concurrent writes, so enrichIfNeeded
                        // can run more than once for a row; rows are appended in arrival order,
                        // with sortIndex keeping catalog order.
                        _uiState.update { state ->
                            val updatedRow = enrichmentManager.enrichIfNeeded(newRow)
                            val newRows = state.rows + updatedRow
                            state.copy(
                                rows = catalogRepository.filterAndDedupeRows(newRows, hiddenIds),
                                searchCompleted = state.searchCompleted + 1
                            )
                        }
                    }
                }
            }

            // Mark search as completed after all catalogs have been processed
            _uiState.update { it.copy(isSearching = false, hasSearched = true) }

            // Preserve focus and metadata stability post-search
            val currentFocus = _uiState.value.focusedItem
            if (currentFocus != null) {
                val matchInResults = _uiState.value.rows
                    .flatMap { it.items }
                    .find { it.id == currentFocus.id }

                // Only update if the focused item is still among the results
                if (matchInResults != null) {
                    // Refocusing on the result's copy starts a metadata fetch for it.
                    setFocusedItem(matchInResults)
                }
            }
        }
    }


    fun setFocusedItem(item: MetaPreview) {
        val language = isEnglishLocale()
        // Outside English the localizable text is stripped from the shown item until a fetch
        // supplies it.
        val itemToFocus = if (language) item else item.withoutLocalizableText()
        _uiState.value = _uiState.value.copy(focusedItem = itemToFocus)

        val id = item.id
        // Without a type or id the item is still focused, but no fetch starts and any running
        // fetch is left as it is.
        val type = item.type ?: return
        if (id == null) return

        // Counts as complete only when every field is filled; runtime is not required for series,
        // so a movie with a blank runtime is still fetched.
        val hasCoreMetadata = item.background?.isNotBlank() == true &&
            item.name?.isNotBlank() == true &&
            item.description?.isNotBlank() == true &&
            item.logo?.isNotBlank() == true &&
            item.releaseInfo?.isNotBlank() == true &&
            !item.genres.isNullOrEmpty() &&
            item.imdbRating?.isNotBlank() == true &&
            !item.ratings.isNullOrEmpty() &&
            item.certification?.isNotBlank() == true &&
            (type == "series" || item.runtime?.isNotBlank() == true)

        // Only the latest focused item's fetch may write its result.
        metaFetchJob?.cancel()
        metaFetchJob = viewModelScope.launch {
            // getCachedPreview suspends, so the cache is looked up here; fetchFullMeta applies a
            // cached preview (English backfills from it, other locales take it whole).
            if (language && hasCoreMetadata && metaRepository.getCachedPreview(type, id) == null) return@launch
            // Reached unless the locale is English, the metadata is complete and nothing is
            // cached.
            fetchFullMeta(item)
        }
    }

    private suspend fun fetchFullMeta(item: MetaPreview) {
        val type = item.type ?: return
        val id = item.id ?: return
        val language = isEnglishLocale()

        val cached = metaRepository.getCachedPreview(type, id)
        if (cached != null) {
            // Focus moved on while the cache was read, so the result is dropped.
            if (_uiState.value.focusedItem?.id != id) return
            // English keeps the item and fills gaps from the cache; other locales take the cached
            // preview whole and push its poster into the rows.
            val enriched = if (language) item.mergeBackfill(cached) else cached
            _uiState.value = _uiState.value.copy(
                focusedItem = enriched,
                rows = withLocalizedPosterInRows(type, id, if (language) null else cached.poster, _uiState.value.rows)
            )
            return
        }

        // A failed request becomes null and is handled like a missing meta.
        val metaResult = metaRepository.getMetaPreview(type, id).getOrNull()

        val fullMeta = metaResult?.meta?.let {
            it.withNormalizedId()
        }

        if (fullMeta == null) {
            // Flags the focused item with catalogEnriched while keeping its fields.
            if (_uiState.value.focusedItem?.id == id) {
                _uiState.value = _uiState.value.copy(
                    focusedItem = item.copy(catalogEnriched = true))
            }
            return
        }

        val responsePreview = fullMeta.toPreview()
        val enriched = if (language) {
            item.mergeBackfill(responsePreview)
        } else {
            // Other locales take the response whole, flagged the same way as the failure path.
            responsePreview.copy(catalogEnriched = true)
        }

        // Checked again after the suspending fetch, since focus may have changed meanwhile.
        if (_uiState.value.focusedItem?.id == id) {
            _uiState.value = _uiState.value.copy(
                focusedItem = enriched,
                rows = withLocalizedPosterInRows(type, id, if (language) null else responsePreview.poster, _uiState.value.rows)
            )
        }
    }

    /**
     * Saves the query to the active profile only if the profile setting allows it.
     */
    private suspend fun recordSearchIfEnabled(query: String) {
        // Queries under two characters after trimming, such as "a", are never stored.
        if (query.trim().length < 2) return
        
        val profile = userSettingsRepository.activeProfile.first() ?: return
        // The trimmed query moves to the front and an equal older entry is removed, so [b, a] plus
        // "a" becomes [a, b].
        if (profile.settings.showSaveSearchResults) {
            // Flags the settings as changed in the same edit.
            userSettingsRepository.updateProfileSettings(profile.id, markDirty = true) { it.copy(recentSearches = listOf(query.trim()) + (it.recentSearches - query.trim())) }
        }
    }

    /**
     * Returns rows whose items carry the given poster for the matching type and id; a null poster
     * is passed for English.
     */
    private fun withLocalizedPosterInRows(
        type: String,
        id: String,
        poster: String?,
        rows: List<SearchRowState>
    ): List<SearchRowState> = rows.map { row ->
        val items = withLocalizedPoster(type, id, poster, row.items)
        // A row is copied only when a different list comes back; otherwise the same row instance
        // is kept.
        if (items !== row.items) row.copy(items = items) else row
    }


}
