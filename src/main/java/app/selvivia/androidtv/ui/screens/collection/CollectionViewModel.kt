package app.selvivia.androidtv.ui.screens.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.utils.filterHidden

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CollectionViewModel(
    private val httpClient: BackendHttpClient,
    val userSettingsRepository: UserSettingsRepositoryImpl,
    private val savedCollectionRepository: app.selvivia.androidtv.data.SavedCollectionRepository,
    private val metaRepository: MetaRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(CollectionUiState())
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
                    val items = filterHidden(col.metas, hiddenIds)
                    if (items.size != col.metas.size) col.copy(metas = items) else col
                }
                // Keeps the same state when nothing was hidden, so no changed value is written.
                _uiState.value = if (filtered != st.collections) st.copy(collections = filtered) else st
            }
        }
    }

    private var loadJob: Job? = null
    private var metaFetchJob: Job? = null
    private var lastImdbId: String? = null

    fun load(imdbId: String) {
        // A repeat call for the same id is skipped only when collections are loaded, so an empty
        // result is retried.
        if (lastImdbId == imdbId && _uiState.value.collections.isNotEmpty()) return
        lastImdbId = imdbId
        // Cancel the previous load so an older, slower response cannot overwrite the new one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch { loadCollection(imdbId) }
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
                    // No meta could be fetched, so mark the still-focused item with logo_default =
                    // true.
                    _uiState.value = _uiState.value.copy(focusedItem = current.copy(logo_default = true))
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
