package app.selvivia.androidtv.ui.screens.hubdetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.session.MediaUtils

import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.GenreScreenRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.utils.AppLog

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.mergeBackfill

class HubDetailViewModel(
    private val genreScreenRepository: GenreScreenRepository,
    private val catalogRepository: CatalogRepositoryImpl,
    private val metaRepository: MetaRepository,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
) : ViewModel() {

    internal val _uiState = MutableStateFlow(HubDetailUiState(isLoading = true))
    val uiState: StateFlow<HubDetailUiState> = _uiState.asStateFlow()

    init {
        // Keep the shown rows in sync with the user's hidden items.
        viewModelScope.launch {
            userSettingsRepository.hiddenIds.collect { hiddenIds ->
                _uiState.update { state ->
                    state.copy(rows = state.rows.map { row ->
                        row.copy(items = row.items.filterNot { it.id in hiddenIds })
                    })
                }
            }
        }
    }

    private var metaFetchJob: Job? = null
    private var loadJob: Job? = null

    // Key of the most recent load request; a repeated load with the same key
    // is skipped while rows are present.
    internal var lastLoadKey: String? = null
    // First row error seen during a load — surfaced to the UI when every row
    // comes back empty. Captured as a side-effect of fetchRow.
    private var firstRowError: String? = null
    // Parameters of the current hub.
    internal var currentHubType: String? = null
    internal var currentSlug: String? = null
    internal var currentHubName: String = ""
    internal var currentPresetOrder: List<String> = emptyList()


    fun load(hubType: String, slug: String, hubName: String, presetOrder: List<String>) {
        // For example, hubType "genre", slug "drama" and order ["A","B"] give the key
        // "genre_drama_A,B".
        val loadKey = "${hubType}_${slug}_${presetOrder.joinToString(",")}"

        currentHubType = hubType
        currentSlug = slug
        currentHubName = hubName
        currentPresetOrder = presetOrder
        // The hub parameters are stored before the skip check, so they always reflect the latest
        // call. A repeat is skipped only while rows exist, so a load that ended with no rows runs
        // again.
        if (lastLoadKey == loadKey && _uiState.value.rows.isNotEmpty()) return

        lastLoadKey = loadKey

        loadJob?.cancel()

        loadJob = viewModelScope.launch {
            _uiState.value = HubDetailUiState(isLoading = true, hubName = hubName)
            firstRowError = null
            val specRaw = genreScreenRepository.screenSpec(
                "hubitem_${hubType}_$slug",
                "hubItem=$hubType/$slug",
                { genreScreenRepository.fetchHubItemSpec(hubType, slug) },
            )
            val spec = when (specRaw) {
                is ScreenSpecResult.Available -> specRaw.spec
                is ScreenSpecResult.Error -> {
                    AppLog.w("HubDetailVM", "load: spec failed $hubType/$slug: ${specRaw.message}")
                    // Rows stay empty, so a later load with the same key is not skipped.
                    _uiState.value = _uiState.value.copy(isLoading = false, error = specRaw.message)
                    return@launch
                }
            }

            // When a preset's content order is given, sort the rows so their
            // position in it drives this grid's display order (empty = no sort).
            val rowSpecs = if (presetOrder.isEmpty()) {
                spec.rows
            } else {
                // If a name appears twice in presetOrder, associate keeps its last index.
                val orderIdx = presetOrder.withIndex().associate { (i, g) -> g to i }
                // Rows not named in presetOrder get presetOrder.size, so they sort after every
                // listed row. Because sortedBy is stable, they keep their spec order. For example,
                // order [B, A] and rows A, C, B give B, A, C.
                spec.rows.sortedBy { orderIdx[it.name] ?: presetOrder.size }
            }
            AppLog.w("HubDetailVM", "load: $hubType/$slug rows=${rowSpecs.size} (${rowSpecs.joinToString { it.name }})")

            // Pre-populate loading placeholders in the spec's row order, then
            // fill rows in as each lands. First row renders immediately (sets
            // focus), remaining rows fetch in parallel capped at 3 in-flight.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                rows = rowSpecs.map { r ->
                    HubDetailRowState(r.name, emptyList(), isLoading = true, rowKey = r.name)
                },
            )

            if (rowSpecs.isEmpty()) return@launch

            fetchRow(rowSpecs.first(), autoFocus = true)

            // Stops here if a newer load cancelled this one while the first row was fetching.
            ensureActive()
            val sem = Semaphore(3)
            // Waits for every remaining row before finalizing, so the filter below sees their
            // final state.
            coroutineScope {
                rowSpecs.drop(1).map { row ->
                    launch {
                        // Every row coroutine is launched at once, but acquiring here lets at most
                        // 3 run fetchRow at the same time.
                        sem.acquire()
                        try { fetchRow(row, autoFocus = false) }
                        finally { sem.release() }

                    }
                }
            }

            // Finalize: drop any rows still empty (failed or 0-result). If everything
            // ends up empty AND the addon emitted an error, surface it.
            val finalRows = _uiState.value.rows.filter { !it.isLoading && it.items.isNotEmpty() }
            // The error is only shown when no row survives. A partial result hides row errors.
            val finalError = if (finalRows.isEmpty()) firstRowError else null
            _uiState.value = _uiState.value.copy(rows = finalRows, error = finalError)
            // Covers the case where the first row failed and never seeded focus.
            if (_uiState.value.focusedItem == null) {
                val first = finalRows.firstOrNull()?.items?.firstOrNull()
                if (first != null) _uiState.value = _uiState.value.copy(focusedItem = first)
            }
        }
    }

    fun setFocusedItem(item: MetaPreview) {
        _uiState.update { it.copy(focusedItem = item) }
        metaFetchJob?.cancel()
        metaFetchJob = viewModelScope.launch {
            // Acts as a debounce. The next focus change cancels this job during the delay, so fast
            // scrolling fetches meta only for the item that stays focused.
            delay(150)
            fetchFullMeta(item)
        }
    }

    private suspend fun fetchFullMeta(item: MetaPreview) {
        val type = item.type ?: return
        val id = item.id ?: return
        // Reuse an already resolved preview and skip the network fetch.
        metaRepository.getCachedPreview(type, id)?.let { cached ->
            if (_uiState.value.focusedItem?.id == id) {
                // Discards the result if focus has moved to another item in the meantime.
                _uiState.value = _uiState.value.copy(focusedItem = mergeBackfill(item, cached))
            }
            return
        }
        val meta = metaRepository.getMetaPreview(type, id).getOrNull()?.meta?.withNormalizedId()
        if (meta == null) {
            val focused = _uiState.value.focusedItem
            if (focused?.id == id) {
                // Mark the focused item so the UI stops waiting for full meta.
                _uiState.value = _uiState.value.copy(focusedItem = focused.copy(metaFetchFailed = true))
            }
        } else {
            val fullPreview = mergeBackfill(item, meta.toPreview())
            if (_uiState.value.focusedItem?.id == id) {
                _uiState.value = _uiState.value.copy(focusedItem = fullPreview)
            }
        }
    }

    /**
     * Fetch one row's content and merge it into the matching row in state.
     * Caller drives whether this row also seeds the focused item.
     */
    private suspend fun fetchRow(row: CatalogDefinition, autoFocus: Boolean) {
        val resultRaw = MediaUtils.fetchGridContent(catalogRepository, row)
        val items = resultRaw.getOrNull()?.items.orEmpty()
        // An exception message takes precedence over the error field of a successful result. A row
        // that has items but also reports an error is still dropped.
        val rowError = resultRaw.exceptionOrNull()?.message ?: resultRaw.getOrNull()?.error
        if (rowError != null || items.isEmpty()) {
            AppLog.w("HubDetailVM", "fetchRow: '${row.name}' dropped (${rowError ?: "empty"})")
            // Keeps only the first error reported; later row errors are ignored.
            if (rowError != null && firstRowError == null) firstRowError = rowError
            return
        }
        // Atomic insert so concurrent row completions don't race. The user's hidden items are left
        // out, as the init collector does for rows already shown.
        val hiddenIds = userSettingsRepository.hiddenIds.first()
        _uiState.update { current ->
            val updated = current.rows.map { r ->
                if (r.rowKey == row.name) r.copy(items = items.filterNot { it.id in hiddenIds }, isLoading = false) else r
            }
            current.copy(rows = updated)
        }
        // Seeds focus only when nothing is focused yet, so an item the user has already chosen is
        // not overridden.
        if (autoFocus && _uiState.value.focusedItem == null) {
            _uiState.value = _uiState.value.copy(focusedItem = items.first())
        }
    }
}
