package app.selvivia.androidtv.ui.screens.hub

import app.selvivia.androidtv.utils.errorMessage
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.getRefKey
import app.selvivia.androidtv.data.GenreScreenRepository
import app.selvivia.androidtv.domain.repository.CatalogRepository
import app.selvivia.androidtv.ui.LayoutSwapAnchor
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HubPosterRowsViewModel(
    val hub: Hub,
    private val genreScreenRepository: GenreScreenRepository,
    catalogRepository: CatalogRepositoryImpl,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    private val mediaFilterEnabled: Boolean,
) : ViewModel() {

    private val catalogRepository: CatalogRepository = catalogRepository

    internal val _uiState = MutableStateFlow(
        HubPosterRowsUiState(
            isLoading = true,
            error = null,
            items = emptyList(),
            presetOrder = emptyList(),
            appliedItemIndex = 0,
            mediaTypeFilter = "mixed",
        ),
    )
    val uiState = _uiState.asStateFlow()

    /** Rail focus and scroll state, kept on the VM so the pane can restore it. */
    var railFocusedIndex = 0
    var railScrollIndex = 0
    var railScrollOffset = 0
    var railHidden = false

    /** Layout-swap anchor consumed by the next hub-items load. */
    var pendingAnchor: LayoutSwapAnchor? = null

    /** Newest hub fetch wins; a new load cancels the one in flight. */
    private var loadJob: Job? = null

    /**
     * Focused item index. Non-null values reach
     * [HubPosterRowsUiState.appliedItemIndex] only after a 100 ms debounce.
     */
    val itemTrigger = MutableStateFlow<Int?>(null)

    init {
        viewModelScope.launch {
            // Null is filtered out so the initial value never overwrites appliedItemIndex. Only an
            // index held for 100 ms is applied.
            itemTrigger
                .filterNotNull()
                .debounce(100)
                .collectLatest { i -> _uiState.update { it.copy(appliedItemIndex = i) } }
        }
        load()
    }

    /**
     * Resolve the index to focus for a freshly loaded hub, if the pending
     * layout-swap anchor points at one of them. One-shot: the anchor is consumed here.
     */
    private fun takeAnchorIndex(items: List<HubItem>): Int? {
        val slug = pendingAnchor?.hubItemSlug ?: return null
        // The anchor is cleared before matching, so an anchor whose slug is not in this hub is
        // dropped rather than kept for a later load.
        pendingAnchor = null
        return items.indexOfFirst { it.slug == slug }.takeIf { it >= 0 }
    }

    /**
     * Load (or reload) the hub's items. A no-op when already populated and not
     * [force]d.
     */
    fun load(force: Boolean = false) {
        // A forced load refetches even when items are already shown.
        if (!force && _uiState.value.items.isNotEmpty()) return
        // Cancelling the running job keeps an older response from overwriting a newer one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            if (mediaFilterEnabled) {
                // This suspends until the active profile emits once, so the filter is set before
                // the hub fetch starts.
                val settings = userSettingsRepository.activeProfile.first()
                _uiState.update { it.copy(mediaTypeFilter = gridMediaType(settings)) }
            }
            loadHubItems(genreScreenRepository, catalogRepository, hub)
                .onSuccess { resolved ->
                    val anchorIndex = takeAnchorIndex(resolved.items)
                    // The rail indices move only when the anchor matched. railScrollOffset is left
                    // as it was.
                    if (anchorIndex != null) {
                        railFocusedIndex = anchorIndex
                        railScrollIndex = anchorIndex
                    }
                    // Clamp the applied index into the new list. With 5 items and a previous index
                    // of 7 it becomes 4; with no items the upper bound is 0, so the index is 0.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            items = resolved.items,
                            presetOrder = resolved.presetOrder,
                            appliedItemIndex = (anchorIndex ?: it.appliedItemIndex)
                                .coerceIn(
                                    0,
                                    (resolved.items.size.coerceAtLeast(1)) - 1,
                                ),
                        )
                    }
                }
                .onFailure { err ->
                    AppLog.w("HubPosterRowsVM", "load: hub items failed for ${hub.getRefKey()}: ${err.message}", null)
                    // On failure the previously loaded items stay in state alongside the error.
                    _uiState.update { it.copy(isLoading = false, error = errorMessage("Failed to load", err)) }
                }
        }
    }

    /** Reloads the hub's items after a failed load. */
    fun retry() = load(force = true)

    /** Selects the item a layout swap left [anchor] on, now if the items are loaded, else on load. */
    fun applyLayoutSwapAnchor(anchor: LayoutSwapAnchor?) {
        if (anchor == null) return
        pendingAnchor = anchor
        val items = _uiState.value.items
        if (items.isEmpty()) return
        takeAnchorIndex(items)?.let { index ->
            railFocusedIndex = index
            railScrollIndex = index
            _uiState.update { it.copy(appliedItemIndex = index) }
        }
    }

    /** Shows [mediaType] ("movie", "series", "mixed") and keeps it as the profile's grid filter. */
    fun setMediaTypeFilter(mediaType: String) {
        _uiState.update { it.copy(mediaTypeFilter = mediaType) }
        viewModelScope.launch {
            val profile = userSettingsRepository.activeProfile.first() ?: return@launch
            userSettingsRepository.updateProfileSettings(profile.id, markDirty = true) { it.copy(gridMediaTypeFilter = mediaType) }
        }
    }

    /**
     * Re-pull the active profile's media-type filter into this VM's state,
     * updating it only when the resolved filter changed.
     */
    fun syncMediaTypeFilter() {
        viewModelScope.launch {
            val settings = userSettingsRepository.activeProfile.first()
            val s = gridMediaType(settings)
            if (s != _uiState.value.mediaTypeFilter) _uiState.update { it.copy(mediaTypeFilter = s) }
        }
    }

    /**
     * A null profile, a missing value or any value outside the three known ones falls back to
     * "mixed".
     */
    private fun gridMediaType(profile: Profile?): String =
        profile?.settings?.gridMediaTypeFilter.takeIf { it in setOf("mixed", "movie", "series") }
            ?: "mixed"
}
