package app.selvivia.androidtv.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.RowEnrichmentManager
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.repository.CatalogRepository
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.withLocalizedPoster
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import app.selvivia.androidtv.domain.stremio.withoutLocalizableText
import app.selvivia.androidtv.utils.isEnglishLocale
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val addonRepository: AddonRepository,
    private val metaRepository: MetaRepository,
    private val catalogRepository: CatalogRepository,
    private val userSettingsRepository: UserSettingsRepositoryImpl
) : ViewModel() {

    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    private val enrichmentManager = RowEnrichmentManager(metaRepository)

    init {
        viewModelScope.launch {
            userSettingsRepository.hiddenIds.collect { hidden ->
                _uiState.update { state ->
                    state.copy(rows = catalogRepository.filterAndDedupeRows(state.rows, hidden))
                }
            }
        }
    }

    private var movieSearchCatalogs: List<app.selvivia.androidtv.domain.stremio.AddonCatalog> = emptyList()
    private var seriesSearchCatalogs: List<app.selvivia.androidtv.domain.stremio.AddonCatalog> = emptyList()
    private var otherSearchCatalogs: List<app.selvivia.androidtv.domain.stremio.AddonCatalog> = emptyList()

    private var initJob: Job? = null
    private var lastAddonUrls: List<String>? = null
    private var metaFetchJob: Job? = null

    fun applyQueryAndSearch(query: String) {
        _uiState.update {
            it.copy(
                query = query,
                searchMode = SearchMode.ACTIVE,
                focusTarget = SearchFocusTarget.RESULTS
            )
        }
        search()
    }

    fun consumePendingFocus() {
        _uiState.update { it.copy(focusTarget = SearchFocusTarget.NONE) }
    }

    /**
     * Loads the search catalogs; [force] restarts loading and cancels running searches and meta fetches.
     */
    fun initialize(force: Boolean) {
        // A non-forced call leaves a load that is still running alone.
        if (!force && initJob?.isActive == true) return
        initJob?.cancel()

        if (force) {
            searchJob?.cancel()
            metaFetchJob?.cancel()
            // Clearing the remembered URLs makes the next load fetch catalogs even if the
            // installed addons are the same.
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
        movieSearchCatalogs = catalogs.filter { it.type == "movie" }
        seriesSearchCatalogs = catalogs.filter { it.type == "series" }
        otherSearchCatalogs = catalogs.filter { it.type != "movie" && it.type != "series" }
    }

    fun updateQuery(query: String) {
        _uiState.value = _uiState.value.copy(query = query)
    }

    private var searchJob: Job? = null

    fun search() {
        // Cancelling first means rapid calls restart the 400 ms wait, so only a query left
        // unchanged for that long reaches the catalogs.
        searchJob?.cancel()
        enrichmentManager.clear()

        val query = uiState.value.query.trim()
        // A blank query clears results at once; the earlier cancel stops a pending search from
        // filling them again.
        if (query.isBlank()) {
            _uiState.value = _uiState.value.copy(
                rows = emptyList(),
                focusedItem = null,
                hasSearched = false,
                loadedCount = 0,
                totalCount = 0
            )
            return
        }

        searchJob = viewModelScope.launch {
            // Debounce
            delay(400)

            // Record the query in the background if the active profile allows it.
            viewModelScope.launch {
                recordSearchIfEnabled(query)
            }

            // Waits for any running catalog load so the lists below are complete; with no load
            // ever run they are empty and the search ends with zero rows.
            initJob?.join()

            val currentCatalogs = movieSearchCatalogs + seriesSearchCatalogs + otherSearchCatalogs
            _uiState.update {
                it.copy(
                    isSearching = true,
                    rows = emptyList(),
                    focusedItem = null,
                    hasSearched = false,
                    loadedCount = 0,
                    totalCount = currentCatalogs.size
                )
            }

            // Catalog fetches run in parallel and one failing child does not cancel the others;
            // the scope returns only after all of them finish.
            supervisorScope {
                // Read once per search; later changes to hidden ids are applied to the rows by the
                // collector in init.
                val hiddenIds = userSettingsRepository.hiddenIds.first()
                currentCatalogs.forEach { searchCatalog ->
                    launch {
                        val items = catalogRepository.fetchSearchResults(
                            baseUrl = searchCatalog.addonUrl,
                            type = searchCatalog.type,
                            id = searchCatalog.catalogId,
                            query = query
                        )

                        val newRow = SearchRowState(
                            typeLabel = searchCatalog.addonName,
                            catalogName = searchCatalog.catalogName,
                            items = items.getOrDefault(emptyList())
                        )

                        _uiState.update { state ->
                            val updatedRow = enrichmentManager.enrichIfNeeded(newRow)
                            // Rows are appended in completion order, not catalog order.
                            val newRows = state.rows + updatedRow
                            state.copy(
                                rows = catalogRepository.filterAndDedupeRows(newRows, hiddenIds),
                                loadedCount = state.loadedCount + 1
                            )
                        }
                    }
                }
            }

            // Mark search as completed after all catalogs have been processed
            _uiState.update { it.copy(isSearching = false, hasSearched = true) }

            // Preserve focus and metadata stability post-search
            val currentFocus = _uiState.value.focusedItem
            // Focus was cleared when the search started, so this is non-null only if an item was
            // focused while results loaded; it is re-applied using the instance from the final
            // rows.
            if (currentFocus != null) {
                val matchInResults = _uiState.value.rows
                    .flatMap { it.items }
                    .find { it.id == currentFocus.id }

                // Only update if the focused item is still among the results
                if (matchInResults != null) {
                    setFocusedItem(matchInResults)
                }
            }
        }
    }


    fun setFocusedItem(item: MetaPreview) {
        val language = isEnglishLocale()
        // Outside English, text that could be localized is stripped so the wrong language never
        // shows before localized metadata arrives.
        val itemToFocus = if (language) item else withoutLocalizableText(item)
        _uiState.value = _uiState.value.copy(focusedItem = itemToFocus)

        val id = item.id
        val type = item.type ?: return
        if (id == null) return

        val cached = metaRepository.getCachedPreview(type, id)
        if (cached != null) {
            // English keeps the item's own fields and fills gaps from the cache; other locales
            // take the cached preview whole.
            val enriched = if (language) mergeBackfill(item, cached) else cached
            _uiState.value = _uiState.value.copy(
                focusedItem = enriched,
                rows = withLocalizedPosterInRows(type, id, if (language) null else cached.poster, _uiState.value.rows)
            )
            return
        }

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

        // Only English can skip the fetch; other locales always fetch to get localized text and
        // poster.
        if (language && hasCoreMetadata) {
            return
        }

        metaFetchJob?.cancel()
        metaFetchJob = viewModelScope.launch {
            fetchFullMeta(item)
        }
    }

    private suspend fun fetchFullMeta(item: MetaPreview) {
        val type = item.type ?: return
        val id = item.id ?: return
        val language = isEnglishLocale()

        val cached = metaRepository.getCachedPreview(type, id)
        if (cached != null) {
            // The user may have moved focus while this ran; results for a different item must not
            // replace the current focus.
            if (_uiState.value.focusedItem?.id != id) return
            val enriched = if (language) mergeBackfill(item, cached) else cached
            _uiState.value = _uiState.value.copy(
                focusedItem = enriched,
                rows = withLocalizedPosterInRows(type, id, if (language) null else cached.poster, _uiState.value.rows)
            )
            return
        }

        val metaResult = metaRepository.getMetaPreview(type, id).getOrNull()

        val fullMeta = metaResult?.meta?.let {
            withNormalizedId(it)
        }

        if (fullMeta == null) {
            if (_uiState.value.focusedItem?.id == id) {
                _uiState.value = _uiState.value.copy(
                    focusedItem = item.copy(isPlaceholderMetaResolved = true))
            }
            return
        }

        val responsePreview = fullMeta.toPreview()
        val enriched = if (language) {
            mergeBackfill(item, responsePreview)
        } else {
            responsePreview.copy(isPlaceholderMetaResolved = true)
        }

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
        // Queries shorter than two characters after trimming are never saved.
        if (query.trim().length < 2) return
        
        val profile = userSettingsRepository.activeProfile.first() ?: return
        if (profile.settings.showSaveSearchResults) {
            userSettingsRepository.updateProfileSettings(profile.id) { it.copy(lastSearchQuery = query.trim()) }
            // Flags the settings as changed after the profile update.
            userSettingsRepository.setSettingsDirty(true)
        }
    }

    private fun withLocalizedPosterInRows(
        type: String,
        id: String,
        poster: String?,
        rows: List<SearchRowState>
    ): List<SearchRowState> = rows.map { row ->
        val items = withLocalizedPoster(type, id, poster, row.items)
        // Rows whose items came back as the same list instance are kept as they are instead of
        // being copied.
        if (items !== row.items) row.copy(items = items) else row
    }


}
