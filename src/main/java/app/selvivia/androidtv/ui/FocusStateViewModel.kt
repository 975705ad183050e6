package app.selvivia.androidtv.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel-backed focus state owner. Persists focus state via [SavedStateHandle].
 */
class FocusStateViewModel(
    internal val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    companion object {
        /** SavedStateHandle key for board focus state. */
        private const val BOARD_STATE_KEY = "board_focus_state"
        /** SavedStateHandle key for search focus state. */
        private const val SEARCH_STATE_KEY = "search_focus_state"
        /** SavedStateHandle key for native search rail-cursor state. */
        private const val NATIVE_SEARCH_STATE_KEY = "native_search_focus_state"

        /** SavedStateHandle key prefix for details focus state. */
        private const val DETAILS_STATE_KEY_PREFIX = "details_focus_state:"

        /** SavedStateHandle key prefix for collection focus state. */
        private const val COLLECTION_STATE_KEY_PREFIX = "collection_focus_state:"

        /** SavedStateHandle key prefix for hub detail focus state. */
        private const val HUB_DETAIL_STATE_KEY_PREFIX = "hub_detail_focus:"

        /** Build the SavedStateHandle key for a details focus state. */
        fun detailsStateKey(type: String, id: String): String =
            "$DETAILS_STATE_KEY_PREFIX$type:$id"

        /** Serialize a preset order list into a stable key fragment. */
        fun presetOrderKeyPart(presetOrder: List<String>): String =
            presetOrder.joinToString(",")

        /** Build the SavedStateHandle key for a hub detail focus state. */
        fun hubDetailStateKey(hubType: String, slug: String, presetOrder: List<String>): String =
            HUB_DETAIL_STATE_KEY_PREFIX + hubType + "_" + slug + "_" + presetOrderKeyPart(presetOrder)
    }

    // --- Live state flows (not persisted) ---
    // These represent the current focus state while the screen is active.
    // The current value is committed to SavedStateHandle on navigation-away.

    internal val _boardLiveState = MutableStateFlow(ScreenFocusState())
    val boardLiveState: StateFlow<ScreenFocusState> = _boardLiveState.asStateFlow()

    internal val _searchLiveState = MutableStateFlow(ScreenFocusState())
    val searchLiveState: StateFlow<ScreenFocusState> = _searchLiveState.asStateFlow()

    internal val _libraryLiveState = MutableStateFlow(ScreenFocusState())
    val libraryLiveState: StateFlow<ScreenFocusState> = _libraryLiveState.asStateFlow()

    // Per-item live states for details and person screens (keyed by ID).
    internal val _detailsLiveStates = mutableMapOf<String, MutableStateFlow<DetailsFocusState>>()
    /**
     * Person states have no commit or restore path here, so they last only as long as the
     * ViewModel.
     */
    internal val _personLiveStates = mutableMapOf<Int, MutableStateFlow<PersonFocusState>>()

    // --- Collection live state ---

    internal val _collectionLiveStates = mutableMapOf<String, MutableStateFlow<ScreenFocusState>>()

    // --- Hub detail live state (keyed by hubType_slug_presetOrder) ---

    internal val _hubDetailLiveStates = mutableMapOf<String, MutableStateFlow<ScreenFocusState>>()

    // --- Layout swap anchors — transient, non-persisted reveal anchors ---

    private val layoutSwapAnchors = mutableMapOf<String, LayoutSwapAnchor>()

    /** Store a layout-swap reveal anchor, or remove it when [anchor] is null. Not persisted. */
    fun setLayoutSwapAnchor(key: String, anchor: LayoutSwapAnchor?) {
        // Passing null removes the key, so a stale anchor is never kept alongside a cleared one.
        if (anchor == null) {
            layoutSwapAnchors.remove(key)
            return
        }
        layoutSwapAnchors[key] = anchor
    }

    /** Consume (read-and-remove) a layout-swap reveal anchor for the given key. */
    fun consumeLayoutSwapAnchor(key: String): LayoutSwapAnchor? =
        layoutSwapAnchors.remove(key)

    // =========================================================================
    // Library State
    // =========================================================================

    fun updateLibraryLiveState(
        index: Int,
        posterIndex: Int,
        rowId: String,
        posterItemId: String?,
    ) {
        val current = _libraryLiveState.value
        // The positional index fills ScreenFocusState's first constructor parameter. Adding a pair
        // replaces that row's previous entry.
        _libraryLiveState.value = current.copy(
            index,
            posterIndices = current.posterIndices + (rowId to posterIndex),
            posterItemIds = if (posterItemId != null) {
                // A null posterItemId keeps whatever id was stored for this row before, while
                // posterIndex is still updated.
                current.posterItemIds + (rowId to posterItemId)
            } else current.posterItemIds,
        )
    }

    // =========================================================================
    // Details State
    // =========================================================================

    fun updateDetailsLiveState(
        type: String,
        id: String,
        chipMode: Int,
        lastClickedCastPersonId: Int? = null,
        lastClickedSimilarTitleId: String? = null,
    ) {
        // Live maps use the bare "$type:$id" key. SavedStateHandle keys add
        // DETAILS_STATE_KEY_PREFIX, so "movie", "7" is "movie:7" live and
        // "details_focus_state:movie:7" when saved.
        val key = "$type:$id"
        val liveState = _detailsLiveStates.getOrPut(key) { MutableStateFlow(DetailsFocusState()) }
            .let { it.value }
        // A null argument keeps the stored id, so callers cannot clear a clicked id here. Only
        // clearDetailsState resets it. chipMode is always overwritten.
        _detailsLiveStates.getOrPut(key) { MutableStateFlow(DetailsFocusState()) }.value =
            liveState.copy(
                chipMode = chipMode,
                lastClickedCastPersonId = lastClickedCastPersonId ?: liveState.lastClickedCastPersonId,
                lastClickedSimilarTitleId = lastClickedSimilarTitleId ?: liveState.lastClickedSimilarTitleId,
            )
    }

    /** Explicitly clear details state from both live flows and SavedStateHandle. */
    fun clearDetailsState(type: String, id: String) {
        val key = "$type:$id"
        // Both copies go. The next getDetailsLiveState call recreates a default flow.
        savedStateHandle.remove<Any>(detailsStateKey(type, id))
        _detailsLiveStates.remove(key)
    }

    // =========================================================================
    // Person State
    // =========================================================================

    /** Return the person live state for the given ID, creating a default if needed. */
    fun getPersonLiveState(personId: Int): MutableStateFlow<PersonFocusState> =
        _personLiveStates.getOrPut(personId) { MutableStateFlow(PersonFocusState(null, 0)) }

    // =========================================================================
    // Hub Detail State
    // =========================================================================

    fun updateHubDetailLiveState(
        hubType: String,
        slug: String,
        presetOrder: List<String>,
        index: Int,
        rowId: String,
        posterIndex: Int,
        posterItemId: String?,
    ) {
        // This is the live key without HUB_DETAIL_STATE_KEY_PREFIX. For "movie", "x", ["a","b"] it
        // is "movie_x_a,b", saved as "hub_detail_focus:movie_x_a,b". An empty presetOrder leaves a
        // trailing "_".
        val key = "${hubType}_${slug}_${presetOrderKeyPart(presetOrder)}"
        val liveState = _hubDetailLiveStates.getOrPut(key) { MutableStateFlow(ScreenFocusState()) }
        _hubDetailLiveStates.getOrPut(key) { MutableStateFlow(ScreenFocusState()) }.value =
            liveState.value.copy(
                index,
                posterIndices = liveState.value.posterIndices + (rowId to posterIndex),
                posterItemIds = if (posterItemId != null) {
                    liveState.value.posterItemIds + (rowId to posterItemId)
                } else liveState.value.posterItemIds,
            )
    }

    /** Return a read-only view of the hub detail live state, creating a default if needed. */
    fun getHubDetailLiveState(hubType: String, slug: String, presetOrder: List<String>): StateFlow<ScreenFocusState> {
        val key = "${hubType}_${slug}_${presetOrderKeyPart(presetOrder)}"
        val live = _hubDetailLiveStates.getOrPut(key) { MutableStateFlow(ScreenFocusState()) }
        return live.asStateFlow()
    }

    // =========================================================================
    // Commit/Restore — SavedStateHandle persistence
    // =========================================================================

    /** Commit current live state to SavedStateHandle for the given route. Called on navigate-away. */
    fun commitFocusStateForRoute(route: String) {
        // Only "board" and "search" are handled. Any other route, including library and settings,
        // commits nothing.
        when (route) {
            "board" -> {
                savedStateHandle[BOARD_STATE_KEY] = _boardLiveState.value
            }
            "search" -> {
                savedStateHandle[SEARCH_STATE_KEY] = _searchLiveState.value
                // Search commits the native-search rail state alongside the search state, under
                // its own key.
                savedStateHandle[NATIVE_SEARCH_STATE_KEY] = _nativeSearchLiveState.value
            }
        }
    }

    /**
     * Commit run-time details live state to SavedStateHandle.
     * A default (empty) state removes any saved value instead.
     */
    fun commitDetailsState(type: String, id: String) {
        val key = detailsStateKey(type, id)
        val liveValue = getDetailsLiveState(type, id).value
        // Data class equality against the all-default state means chipMode 0 with both ids null
        // counts as empty, even after user interaction. getDetailsLiveState also creates the live
        // entry if it is missing.
        if (liveValue == DetailsFocusState()) {
            // No run-time state accumulated — remove any stale saved value.
            savedStateHandle.remove<Any>(key)
            logSavedStateMetrics("skip")
            return
        }
        savedStateHandle[key] = liveValue
        logSavedStateMetrics("commit")
    }

    /** Commit run-time hub detail live state to SavedStateHandle. */
    fun commitHubDetailState(hubType: String, slug: String, presetOrder: List<String>) {
        val key = hubDetailStateKey(hubType, slug, presetOrder)
        // With no live flow for this key, any saved value is left in place. commitDetailsState
        // removes it instead.
        val live = _hubDetailLiveStates["${hubType}_${slug}_${presetOrderKeyPart(presetOrder)}"]
        if (live != null) {
            savedStateHandle[key] = live.value
        }
    }

    /** Return the current details live state for the given type/id, creating a default if needed. */
    fun getDetailsLiveState(type: String, id: String): MutableStateFlow<DetailsFocusState> {
        val key = "$type:$id"
        return _detailsLiveStates.getOrPut(key) { MutableStateFlow(DetailsFocusState()) }
    }


    // =========================================================================
    // Restore — SavedStateHandle → Live State
    // =========================================================================

    /** Restore persisted state for details, returning it or a fresh default. */
    fun restoreDetailsState(type: String, id: String): DetailsFocusState {
        val restored = savedStateHandle.get<DetailsFocusState>(detailsStateKey(type, id))
        // When nothing is saved, the existing live value is kept, not reset. Hub and native-search
        // restores reset to default instead.
        if (restored != null) getDetailsLiveState(type, id).value = restored
        return getDetailsLiveState(type, id).value
    }

    /** Restore persisted state for hubs, returning it or a fresh default. */
    fun restoreHubDetailState(hubType: String, slug: String, presetOrder: List<String>): ScreenFocusState {
        val key = "${hubType}_${slug}_${presetOrderKeyPart(presetOrder)}"
        val restored = savedStateHandle.get<ScreenFocusState>(hubDetailStateKey(hubType, slug, presetOrder))
        return if (restored != null) {
            val live = _hubDetailLiveStates.getOrPut(key) { MutableStateFlow(ScreenFocusState()) }
            live.value = restored
            restored
        } else {
            val default = ScreenFocusState()
            // With nothing saved, any unsaved live state for this key is replaced by the default.
            _hubDetailLiveStates.getOrPut(key) { MutableStateFlow(ScreenFocusState()) }.value = default
            default
        }
    }

    /** Clear search state from both live flow and SavedStateHandle. */
    fun clearSearchState() {
        // Only the search key is cleared. Native-search state, both saved and live, is kept.
        savedStateHandle.remove<Any>(SEARCH_STATE_KEY)
        _searchLiveState.value = ScreenFocusState()
    }

    // =========================================================================
    // Settings State
    // =========================================================================

    internal val _settingsLiveState = MutableStateFlow(SettingsFocusState())

    /**
     * Declared after commitFocusStateForRoute uses it. That is fine because methods run only after
     * construction.
     */
    internal val _nativeSearchLiveState = MutableStateFlow(NativeSearchFocusState())

    /** Restore persisted native-search state, returning it or a fresh default. */
    fun restoreNativeSearchState(): NativeSearchFocusState {
        val restored = savedStateHandle.get<NativeSearchFocusState>(NATIVE_SEARCH_STATE_KEY)
        return if (restored != null) {
            // A restored value also becomes the live value, so a later commit writes it back
            // unchanged unless it is edited.
            _nativeSearchLiveState.value = restored
            restored
        } else {
            val default = NativeSearchFocusState()
            _nativeSearchLiveState.value = default
            default
        }
    }

    /** Keeps the native-search focus as live state; commitFocusStateForRoute("search") saves it. */
    fun saveNativeSearchState(state: NativeSearchFocusState) {
        _nativeSearchLiveState.value = state
    }

    // =========================================================================
    // Metrics
    // =========================================================================

    /**
     * Log SavedStateHandle usage metrics for observability.
     * Tracks key count, per-kind key counts and map entry count (collection posterIndices + posterItemIds).
     */
    fun logSavedStateMetrics(action: String) {
        val keys = savedStateHandle.keys()
        // Counts rely on the prefixes, so keys built without them, such as board or search, appear
        // only in the total.
        val detailsCount = keys.count { it.startsWith(DETAILS_STATE_KEY_PREFIX) }
        val collectionCount = keys.count { it.startsWith(COLLECTION_STATE_KEY_PREFIX) }
        val hubDetailCount = keys.count { it.startsWith(HUB_DETAIL_STATE_KEY_PREFIX) }

        // Count map entries across collection states.
        val collectionMapEntries = keys.filter { it.startsWith(COLLECTION_STATE_KEY_PREFIX) }
            .sumOf { key ->
                val state = savedStateHandle.get<ScreenFocusState>(key)
                (state?.posterIndices?.size ?: 0) + (state?.posterItemIds?.size ?: 0)
            }

        AppLog.w(
            "FocusStateVM",
            "SavedState($action): ${keys.size} keys, $detailsCount details, " +
                "$collectionCount collections ($collectionMapEntries map entries), " +
                "$hubDetailCount hub details",
            null,
        )
    }
}
