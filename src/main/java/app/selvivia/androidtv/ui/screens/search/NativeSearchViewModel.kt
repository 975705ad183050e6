package app.selvivia.androidtv.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.NativeSearchSource
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.repository.CatalogRepository
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.withLocalizedPoster
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import app.selvivia.androidtv.domain.stremio.withoutLocalizableText
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.SearchSuggestion
import app.selvivia.androidtv.network.SuggestionResolved
import app.selvivia.androidtv.utils.filterHidden
import app.selvivia.androidtv.utils.isEnglishLocale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the native search screen: debounced instant search, suggestion expansion, the
 * cold-open trending grid and the metadata shown for the focused item.
 */
class NativeSearchViewModel(
    private val nativeSearchSource: NativeSearchSource,
    private val catalogRepository: CatalogRepository,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    private val metaRepository: MetaRepository,
) : ViewModel() {

    /** What started the current search: a typed query or a focused suggestion. */
    private sealed interface Trigger {
        /**
         * With immediate set, the debounce is 0 ms and the search runs without waiting for more
         * input.
         */
        data class Typed(val q: String, val immediate: Boolean) : Trigger
        data class Suggestion(val keywords: List<String>, val genres: List<String>) : Trigger
    }

    private val _uiState = MutableStateFlow(
        NativeSearchUiState(
            query = "",
            gridItems = emptyList(),
            suggestions = emptyList(),
            recentSearches = emptyList(),
            showSaveSearchResults = true,
            searchApplyCatalogFilters = true,
            resultGeneration = 0,
            loading = false,
            unavailable = false,
            isColdOpen = true,
            isSuggestionResult = false,
        )
    )
    val uiState: StateFlow<NativeSearchUiState> = _uiState.asStateFlow()

    private val _focusedItem = MutableStateFlow<MetaPreview?>(null)
    val focusedItem: StateFlow<MetaPreview?> = _focusedItem.asStateFlow()

    /**
     * Starts as an empty typed query, so the first collection runs the cold-open path after the
     * 250 ms debounce.
     */
    private val trigger = MutableStateFlow<Trigger>(Trigger.Typed("", immediate = false))
    private val applyCatalogFilters = MutableStateFlow(true)

    private var metaFetchJob: Job? = null

    /** Trending page shown on cold open; fetched once and kept filtered against hidden ids. */
    private var trendingItems: List<MetaPreview>? = null

    /** Keywords and genres of the last focused suggestion; cleared when the query is typed. */
    private var currentResolved: Pair<List<String>, List<String>>? = null

    init {
        // Drop newly hidden items from the cached trending page and the visible grid.
        viewModelScope.launch {
            userSettingsRepository.hiddenIds.collect { hiddenIds ->
                trendingItems = trendingItems?.let { filterHidden(it, hiddenIds.orEmpty().toSet()) }
                _uiState.update { state ->
                    val filteredGrid = filterHidden(state.gridItems, hiddenIds.orEmpty().toSet())
                    if (filteredGrid.size != state.gridItems.size) {
                        state.copy(gridItems = filteredGrid)
                    } else {
                        state
                    }
                }
            }
        }
        // Mirror the active profile's search settings.
        viewModelScope.launch {
            userSettingsRepository.activeProfile.collect { profile ->
                val s = profile?.settings
                val apply = s?.searchApplyCatalogFilters ?: true
                applyCatalogFilters.value = apply
                _uiState.update { it.copy(
                    recentSearches = s?.recentSearches ?: emptyList(),
                    showSaveSearchResults = s?.showSaveSearchResults ?: true,
                    searchApplyCatalogFilters = s?.searchApplyCatalogFilters ?: true,
                ) }
            }
        }
        // Single debounced driver for typed queries and focused suggestions; a newer
        // trigger cancels the search still in flight.
        viewModelScope.launch {
            // Any change to applyCatalogFilters also re-runs the current trigger, so a profile
            // switch repeats the last search with the new filter setting.
            combine(
                trigger,
                applyCatalogFilters,
            ) { t, applyFilters -> t to applyFilters }
                .debounce { (t, _) -> if (t is Trigger.Typed && t.immediate) 0L else 250L }
                .collectLatest { (t, applyFilters) ->
                    when (t) {
                        is Trigger.Typed -> {
                            if (t.q.isBlank()) {
                                handleColdOpen(applyFilters)
                            } else {
                                handleInstant(t.q, applyFilters)
                            }
                        }
                        is Trigger.Suggestion -> {
                            handleSuggestion(t.keywords, t.genres, applyFilters)
                        }
                    }
                }
        }
    }

    /**
     * Empty-query entry: suggestions come from an instant call with an empty query, the grid
     * from the cached trending page or, the first time, the trending catalog.
     */
    private suspend fun handleColdOpen(applyFilters: Boolean) {
        val instantResult = try {
            nativeSearchSource.instant("", applyFilters)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        val instantData = if (instantResult is ApiResult.Success) instantResult.data else null
        val suggestions = instantData
            ?.takeIf { it.available }
            ?.suggestions
        val trending = trendingItems ?: run {
            val trendingDef = CatalogDefinition(
                0,
                "preset",
                "general:tmdb:trending_day:mixed",
                "mixed",
                "Trending Today",
                "default",
                false,
                false,
                0,
                0,
                null,
            )
            val items = try {
                catalogRepository.fetchGridContent(trendingDef, null).getOrNull()?.items
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }
            // Only a successful fetch is cached; after a failure trendingItems stays null and the
            // next cold open tries again.
            items?.let { filterHidden(it, userSettingsRepository.hiddenIds.first().toSet()) }?.also { trendingItems = it }
        }
        // A section without new content keeps what it already shows.
        _uiState.update { state ->
            state.copy(
                suggestions = suggestions ?: state.suggestions,
                gridItems = trending ?: state.gridItems,
                resultGeneration = state.resultGeneration + 1,
                loading = false,
                unavailable = false,
            )
        }
    }

    /** Typed-query search through the instant endpoint. */
    private suspend fun handleInstant(query: String, applyFilters: Boolean) {
        val result = try {
            nativeSearchSource.instant(query, applyFilters)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        if (result is ApiResult.Success) {
            val resp = result.data
            if (resp.available) {
                setResults(
                    items = resp.results,
                    suggestions = resp.suggestions,
                )
            } else {
                setUnavailable()
            }
        } else {
            // On a failed call the grid and suggestions keep their previous content; only the
            // loading and unavailable flags are cleared.
            setHiccup()
        }
    }

    /** Expands a focused suggestion's keywords and genres into a result grid. */
    private suspend fun handleSuggestion(keywords: List<String>, genres: List<String>, applyFilters: Boolean) {
        val result = try {
            nativeSearchSource.expandSuggestion(keywords, genres, applyFilters, 1, "mixed", 250)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        if (result is ApiResult.Success) {
            val resp = result.data
            if (resp.available) {
                setResults(items = resp.results.map { MetaPreview(id = it) })
            } else {
                setUnavailable()
            }
        } else {
            setHiccup()
        }
    }

    fun onQueryChanged(q: String, immediate: Boolean) {
        // Typing drops the keywords and genres of any suggestion focused earlier.
        currentResolved = null
        _uiState.update { it.copy(query = q, isColdOpen = false, isSuggestionResult = false) }
        trigger.value = Trigger.Typed(q, immediate = immediate)
    }

    /** Appends a key of the on-screen keyboard, lowercased; a suggestion result starts a new query. */
    fun onKeyPressed(key: String) {
        val s = _uiState.value
        val base = if (s.isSuggestionResult) "" else s.query
        onQueryChanged(base + key.lowercase(), false)
    }

    /** Space key; a suggestion result is replaced by an empty query. */
    fun onSpace() {
        val s = _uiState.value
        onQueryChanged(if (s.isSuggestionResult) "" else s.query + " ", false)
    }

    /** Backspace key; a suggestion result is replaced by an empty query. */
    fun onBackspace() {
        val s = _uiState.value
        if (s.isSuggestionResult) {
            onQueryChanged("", false)
        } else if (s.query.isNotEmpty()) {
            onQueryChanged(s.query.dropLast(1), false)
        }
    }

    /** Long press on backspace: empties the query. */
    fun onClearQuery() {
        val s = _uiState.value
        if (s.isSuggestionResult || s.query.isNotEmpty()) onQueryChanged("", false)
    }

    /** Empties the chips at once, then the stored entries. */
    fun clearHistory() {
        _uiState.update { it.copy(recentSearches = emptyList()) }
        clearRecentSearches()
    }

    /** Runs a recent search again: a stored suggestion by its keywords and genres, a term as typed. */
    fun onRecentSearchSelected(entry: String) {
        when (val decoded = decodeHistoryEntry(entry)) {
            is HistoryEntry.Suggestion ->
                onSuggestionFocused(SearchSuggestion(decoded.phrase, null, SuggestionResolved(decoded.keywords, decoded.genres)))
            is HistoryEntry.Lexical -> onQueryChanged(decoded.term, true)
        }
    }

    /** Opening a result stores the current search in the recent searches when saving is on. */
    fun onResultClicked(item: MetaPreview) {
        val s = _uiState.value
        if (!s.showSaveSearchResults || s.isColdOpen || s.query.isBlank()) return
        val resolved = currentResolved
        val entry = if (s.isSuggestionResult && resolved != null) {
            "sug:1:" + historyJson.encodeToString(
                HistoryEntry.Suggestion.serializer(),
                HistoryEntry.Suggestion(s.query, resolved.first, resolved.second),
            )
        } else {
            s.query.trim()
        }
        addRecentSearch(entry)
    }

    /** The hero follows the focused result. */
    fun onResultFocused(index: Int) = setFocusedItem(_uiState.value.gridItems.getOrNull(index))

    fun clearFocusedItem() = setFocusedItem(null)

    /** The hero is dropped while the voice overlay listens. */
    fun onVoiceSearchStarted() = clearFocusedItem()

    /** Shows the suggestion's phrase as the query and searches by its resolved keywords and genres. */
    fun onSuggestionFocused(suggestion: SearchSuggestion) {
        val resolved = suggestion.resolved
        // The typed query is replaced by the suggestion's phrase; the search itself uses only the
        // resolved keywords and genres.
        currentResolved = Pair(resolved.keywords, resolved.genres)
        _uiState.update { it.copy(query = suggestion.phrase, isColdOpen = false, isSuggestionResult = true) }
        trigger.value = Trigger.Suggestion(
            keywords = resolved.keywords,
            genres = resolved.genres,
        )
    }

    fun setFocusedItem(item: MetaPreview?) {
        // Any fetch for the previously focused item is cancelled before the new item is shown.
        metaFetchJob?.cancel()
        metaFetchJob = null
        if (item == null) {
            _focusedItem.value = null
            return
        }
        // Outside English, items not enriched by the catalog show without localizable text
        // until their meta arrives.
        val catalogEnriched = item.catalogEnriched
        val englishLocale = isEnglishLocale()
        val seedPreview = if (!englishLocale && !catalogEnriched) item.withoutLocalizableText() else item
        _focusedItem.value = seedPreview

        // Without a type or id the seed preview stays as the focused item and nothing is fetched.
        val type = item.type ?: return
        val id = item.id ?: return

        // Person and collection entries have no meta to fetch.
        if (type == "person" || type == "collection") {
            // catalogEnriched = true marks the preview as final, so nothing waits for meta that
            // will not come.
            _focusedItem.value = seedPreview.copy(catalogEnriched = true)
            return
        }

        // getCachedPreview suspends, so the cache lookup runs in the job that also fetches.
        metaFetchJob = viewModelScope.launch {
            val cached = metaRepository.getCachedPreview(type, id)
            if (cached != null) {
                // In English the cached meta is merged into the item; other locales take the cached
                // meta as a whole and put its localized poster into the grid.
                _focusedItem.value = if (englishLocale) item.mergeBackfill(cached) else cached
                if (!englishLocale) {
                    swapLocalizedPoster(type, id, cached.poster)
                }
                return@launch
            }
            // A catalog-enriched item missing from the cache is shown as it is, without a fetch.
            if (catalogEnriched) return@launch

            // An English preview that already carries every field the info panel shows needs no fetch.
            val needsBackfill = !englishLocale ||
                item.name.isNullOrBlank() ||
                item.description.isNullOrBlank() ||
                item.logo.isNullOrBlank() ||
                item.releaseInfo.isNullOrBlank() ||
                item.genres.isNullOrEmpty() ||
                item.imdbRating.isNullOrBlank() ||
                item.ratings.isNullOrEmpty() ||
                item.certification.isNullOrBlank() ||
                (type != "series" && item.runtime.isNullOrBlank())
            if (!needsBackfill) return@launch

            fetchPreviewMeta(item, type, id, backfill = englishLocale)
        }
    }

    /**
     * Loads the full meta for [item] and applies it only while that item is still focused.
     * With [backfill] the meta is merged into [item]; otherwise it replaces it and the
     * localized poster is swapped into the grid.
     */
    private suspend fun fetchPreviewMeta(item: MetaPreview, type: String, id: String, backfill: Boolean) {
        // The cache is checked again here because it may have been filled after setFocusedItem
        // looked at it.
        metaRepository.getCachedPreview(type, id)?.let { cached ->
            val stillFocused = isFocused(_focusedItem.value, type, id)
            _focusedItem.update { current ->
                if (!isFocused(current, type, id)) return@update current
                if (backfill) item.mergeBackfill(cached) else cached
            }
            if (stillFocused && !backfill) swapLocalizedPoster(type, id, cached.poster)
            return
        }
        val meta = metaRepository.getMetaPreview(type, id).getOrNull()?.meta?.withNormalizedId()
        if (meta == null) {
            // Keep the seed values but stop waiting for more.
            _focusedItem.update { current ->
                if (isFocused(current, type, id)) item.copy(catalogEnriched = true) else current
            }
            return
        }
        val preview = meta.toPreview()
        // Read before the update; the poster swap below depends on the item still being focused at
        // this point.
        val stillFocused = isFocused(_focusedItem.value, type, id)
        _focusedItem.update { current ->
            if (!isFocused(current, type, id)) return@update current
            // Without backfill the preview is marked catalogEnriched so it counts as fully loaded.
            if (backfill) item.mergeBackfill(preview) else preview.copy(catalogEnriched = true)
        }
        if (stillFocused && !backfill) swapLocalizedPoster(type, id, preview.poster)
    }

    private fun isFocused(item: MetaPreview?, type: String, id: String): Boolean =
        item?.type == type && item?.id == id

    fun setHiccup() {
        _uiState.update { it.copy(loading = false, unavailable = false) }
    }

    /** Replaces the grid; [suggestions] replace the current ones only when given. */
    fun setResults(
        items: List<MetaPreview>,
        suggestions: List<SearchSuggestion>? = null,
    ) {
        // resultGeneration grows on every result set, even when the new items equal the old ones.
        _uiState.update { state ->
            state.copy(
                gridItems = items,
                suggestions = suggestions ?: state.suggestions,
                resultGeneration = state.resultGeneration + 1,
                loading = false,
                unavailable = false,
            )
        }
    }

    fun setUnavailable() {
        _uiState.update { it.copy(loading = false, unavailable = true) }
    }

    /** Puts the localized poster of the given item into the grid. */
    private fun swapLocalizedPoster(type: String, id: String, poster: String?) {
        _uiState.update { state ->
            val updatedGrid = withLocalizedPoster(type, id, poster, state.gridItems)
            // Compared by identity: when withLocalizedPoster returns the same list, the state is
            // left unchanged.
            if (updatedGrid !== state.gridItems) state.copy(gridItems = updatedGrid) else state
        }
    }

    /** Removes a single term from the active profile's recent searches. */
    fun removeRecentSearch(term: String) {
        viewModelScope.launch {
            // Without an active profile nothing is stored.
            val profileId = userSettingsRepository.activeProfile.first()?.id ?: return@launch
            // List minus removes only the first occurrence of term, so a duplicated entry would
            // remain once.
            userSettingsRepository.updateProfileSettings(profileId, markDirty = true) { settings ->
                settings.copy(recentSearches = settings.recentSearches.orEmpty() - term)
            }
        }
    }

    /** Puts a term at the front of the active profile's recent searches. */
    fun addRecentSearch(term: String) {
        viewModelScope.launch {
            val profileId = userSettingsRepository.activeProfile.first()?.id ?: return@launch
            // An existing entry is moved to the front rather than added a second time.
            userSettingsRepository.updateProfileSettings(profileId, markDirty = true) { settings ->
                settings.copy(recentSearches = listOf(term) + (settings.recentSearches.orEmpty() - term))
            }
        }
    }

    /** Clears the active profile's recent searches. */
    fun clearRecentSearches() {
        viewModelScope.launch {
            val profileId = userSettingsRepository.activeProfile.first()?.id ?: return@launch
            userSettingsRepository.updateProfileSettings(profileId, markDirty = true) { settings ->
                settings.copy(recentSearches = emptyList())
            }
        }
    }

    /** Stores the "Save Search Results" setting for the active profile. */
    fun setSaveSearchHistory(enabled: Boolean) {
        viewModelScope.launch {
            val profileId = userSettingsRepository.activeProfile.first()?.id ?: return@launch
            userSettingsRepository.updateProfileSettings(profileId, markDirty = true) { settings ->
                settings.copy(showSaveSearchResults = enabled)
            }
        }
    }

    /** Stores whether search applies the catalog filters for the active profile. */
    fun setSearchApplyCatalogFilters(enabled: Boolean) {
        viewModelScope.launch {
            val profileId = userSettingsRepository.activeProfile.first()?.id ?: return@launch
            userSettingsRepository.updateProfileSettings(profileId, markDirty = true) { settings ->
                settings.copy(searchApplyCatalogFilters = enabled)
            }
        }
    }
}
