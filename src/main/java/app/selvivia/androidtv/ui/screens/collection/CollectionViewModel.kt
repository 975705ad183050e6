package app.selvivia.androidtv.ui.screens.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.apiErrorText
import app.selvivia.androidtv.utils.filterHidden

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class CollectionViewModel(
    private val httpClient: BackendHttpClient,
    val userSettingsRepository: UserSettingsRepositoryImpl,
    private val savedCollectionRepository: app.selvivia.androidtv.data.SavedCollectionRepository,
    private val metaRepository: MetaRepository,
) : ViewModel() {

    internal val _uiState = MutableStateFlow(CollectionUiState())
    val uiState: StateFlow<CollectionUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            savedCollectionRepository.collections.collect { list ->
                val id = _uiState.value.collectionTmdbId
                // Until a collection id is known there is nothing to compare, so isSaved is left
                // unchanged.
                if (id != null) {
                    val saved = list.any { it.collectionTmdbId == id }
                    if (_uiState.value.isSaved != saved) {
                        _uiState.value = _uiState.value.copy(isSaved = saved)
                    }
                }
            }
        }
        viewModelScope.launch {
            userSettingsRepository.hiddenIds.collect { hiddenIds ->
                val st = _uiState.value
                val filtered = st.collections.map { col ->
                    val items = filterHidden(col.metas, hiddenIds.toSet())
                    if (items.size != col.metas.size) col.copy(metas = items) else col
                }
                // Keeps the same state when nothing was hidden, so no changed value is written.
                _uiState.value = if (filtered != st.collections) st.copy(collections = filtered) else st
            }
        }
    }

    private var loadJob: Job? = null
    private var metaFetchJob: Job? = null
    internal var lastImdbId: String? = null

    fun load(imdbId: String) {
        // A repeat call for the same id is skipped only when collections are loaded, so an empty
        // result is retried.
        if (lastImdbId == imdbId && _uiState.value.collections.isNotEmpty()) return
        lastImdbId = imdbId
        // Cancel the previous load so an older, slower response cannot overwrite the new one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch { loadCollection(imdbId) }
    }

    /**
     * Fetches the collections for [imdbId] (a TMDB collection id or a title's IMDb id). The first
     * collection names the page and is the one that can be saved; hidden titles are left out.
     */
    internal suspend fun loadCollection(imdbId: String) {
        _uiState.value = _uiState.value.copy(isLoading = true, error = null, notAuthenticated = false)
        _uiState.value = when (val result = httpClient.getCollections(imdbId)) {
            is ApiResult.Success -> {
                val hiddenIds = userSettingsRepository.hiddenIds.first()
                val collections = result.data.collections.map { col ->
                    col.copy(metas = filterHidden(col.metas.map { it.withNormalizedId() }, hiddenIds.toSet()))
                }
                val first = collections.firstOrNull()
                val savedIds = savedCollectionRepository.collections.first().map { it.collectionTmdbId }
                _uiState.value.copy(
                    isLoading = false,
                    collections = collections,
                    collectionTmdbId = first?.tmdbId,
                    collectionName = first?.name,
                    collectionPoster = first?.poster,
                    collectionBackdrop = first?.backdrop,
                    collectionOverview = first?.overview,
                    isSaved = first?.tmdbId in savedIds,
                )
            }
            // 401 and 403 mean the device is not signed in; the banner says so.
            is ApiResult.HttpError -> if (result.code == 401 || result.code == 403) {
                _uiState.value.copy(isLoading = false, notAuthenticated = true)
            } else {
                _uiState.value.copy(isLoading = false, error = apiErrorText(result.body, result.code))
            }
            is ApiResult.NetworkError -> _uiState.value.copy(isLoading = false, error = result.message)
        }
    }

    /**
     * A focused poster becomes the hero at once; a cached meta is merged in, else a thin preview
     * starts a fetch of the full meta (the previous fetch is cancelled).
     */
    fun onItemFocused(preview: MetaPreview) {
        _uiState.value = _uiState.value.copy(focusedItem = preview)
        val isSeries = preview.type == "series"
        // Series don't need a runtime to count as fully described.
        val hasRich = !preview.background.isNullOrBlank() && !preview.name.isNullOrBlank() &&
            !preview.description.isNullOrBlank() && !preview.logo.isNullOrBlank() &&
            !preview.releaseInfo.isNullOrBlank() && preview.genres?.isNotEmpty() == true &&
            !preview.imdbRating.isNullOrBlank() && preview.ratings?.isNotEmpty() == true &&
            !preview.certification.isNullOrBlank() && (isSeries || !preview.runtime.isNullOrBlank())
        if (!hasRich) {
            metaFetchJob?.cancel()
            metaFetchJob = viewModelScope.launch { fetchFullMeta(preview) }
        }
    }

    /** Saves the shown collection, or removes it when it is saved; isSaved follows the saved list. */
    fun toggleSaved() {
        val st = _uiState.value
        val id = st.collectionTmdbId ?: return
        viewModelScope.launch {
            if (st.isSaved) {
                savedCollectionRepository.remove(id)
            } else {
                savedCollectionRepository.save(
                    SavedCollection(id, st.collectionName.orEmpty(), st.collectionPoster, st.collectionBackdrop,
                        st.collectionOverview, System.currentTimeMillis()),
                )
            }
        }
    }

    /** Loads the last id again, even when collections are already shown. */
    fun retry() {
        val retryImdbId = lastImdbId ?: return
        lastImdbId = null
        load(retryImdbId)
    }

    /** Clears the error flags without starting a reload. */
    fun dismissError() {
        _uiState.value = _uiState.value.copy(error = null, notAuthenticated = false)
    }

    private suspend fun fetchFullMeta(preview: MetaPreview) {
        // Previews lacking a type or id cannot be looked up and are skipped.
        val mt = preview.type ?: return
        val id = preview.id ?: return

        // ID cache first
        metaRepository.getCachedPreview(mt, id)?.let { cached ->
            if (_uiState.value.focusedItem?.id == id) {
                _uiState.value = _uiState.value.copy(focusedItem = preview.mergeBackfill(cached))
            }
            return
        }

        val meta = metaRepository.getMetaPreview(mt, id).getOrNull()
            ?.meta?.withNormalizedId()
            ?: run {
                // Meta not found — flag the focused item
                val current = _uiState.value.focusedItem
                if (current?.id == id) {
                    // No meta could be fetched, so mark the still-focused item as loaded (enriched),
                    // so the hero does not wait on a failed fetch.
                    _uiState.value = _uiState.value.copy(focusedItem = current.copy(enriched = true))
                }
                return
            }

        val full = preview.mergeBackfill(meta.toPreview())
        val current = _uiState.value.focusedItem
        // Focus may have moved while the fetch was suspended, so only update if this id is still
        // focused.
        if (current?.id == id) {
            _uiState.value = _uiState.value.copy(focusedItem = full)
        }
    }
}
