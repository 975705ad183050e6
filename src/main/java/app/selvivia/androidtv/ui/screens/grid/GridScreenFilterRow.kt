/*
 * Maps three filter keys to localized labels, marks the chip for the current filter and chooses
 * where focus leaves the chips. Choosing a chip applies and saves the filter through the view
 * model, then moves focus between grid and rail. Callbacks are remembered against the values they
 * capture, so they are rebuilt when focus or data changes. The settings slot reuses
 * GridScreenActions.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.ui.components.FilterChipRow
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Media-type filter chips (Movies / Series / All) with an optional layout-settings button.
 */
@Composable
internal fun GridScreenFilterRow(
    isCompact: Boolean,
    uiState: GridScreenUiState,
    viewModel: GridScreenViewModel,
    selectedId: String?,
    showFilters: Boolean,
    gridItems: List<LibraryItem>,
    railItems: List<GridCatalogRow>,
    scope: CoroutineScope,
    railListState: LazyListState,
    gridRequester: FocusRequester,
    railRequester: FocusRequester,
    secondaryRequester: FocusRequester,
    settingsTarget: LayoutSettingsTarget?,
    hasSecondary: Boolean,
    railHasFocus: Boolean,
    rowsReady: MutableState<Boolean>,
    settingsOpen: MutableState<Boolean>,
    railFocusRequested: MutableState<Boolean>,
    gridFocusRequested: MutableState<Boolean>,
    gridFocusPending: MutableState<Boolean>,
    sectionFocusIndex: MutableIntState,
    onKeyEvent: (KeyEvent) -> Boolean,
) {
    val activeIdx = stringResource(R.string.catalog_type_movies)
    val seriesIdx = stringResource(R.string.catalog_type_series)
    val allIdx = stringResource(R.string.catalog_type_all)
    val mediaTypeFilterOptions = listOf(
        "movie" to activeIdx,
        "series" to seriesIdx,
        "mixed" to allIdx,
    )
    val visibleFilterOptions = if (showFilters) mediaTypeFilterOptions else emptyList()
    // This is -1 when uiState.mediaTypeFilter matches none of the three keys; it indexes the full
    // list even when the visible options are hidden.
    val filterSelectedIndex = mediaTypeFilterOptions.indexOfFirst { (key) ->
        key == uiState.mediaTypeFilter
    }
    // Chips hand focus to the rail when it has rows to take it, or while a selection
    // is still waiting for its rows; otherwise to the grid.
    val chipsFocusRequester =
        if ((uiState.rows.isNotEmpty() && !railHasFocus) || (selectedId != null && !rowsReady.value)) {
            // Example: with rows present and the rail unfocused, focus goes to the rail; with no
            // rows but a selectedId and rowsReady false, to the rail; with no rows and no
            // selection, to the grid.
            railRequester
        } else {
            gridRequester
        }
    val settingsVector = if (settingsTarget != null) Icons.Filled.Settings else null
    val settingsAction: (() -> Unit)? =
        if (settingsTarget != null) remember { { settingsOpen.value = true } } else null

    // railHasFocus is captured by value, so it is a key here; otherwise the lambda would keep
    // routing focus by a stale flag.
    val onFilterSelected = remember(
        viewModel,
        railHasFocus,
        gridItems,
        uiState,
        railItems,
        scope,
        railListState,
    ) {
        { _: Int, option: Pair<String, String> ->
            val value = option.first
            // Compares against the view model's live state rather than the captured uiState, so
            // choosing the active chip again skips both applying and saving.
            if (value != viewModel.uiState.value.mediaTypeFilter) {
                viewModel.applyMediaFilter(value)
                // Saving runs in viewModelScope, so it keeps going after this composable leaves
                // composition.
                viewModel.viewModelScope.launch { viewModel.persistMediaFilter(value) }
            }
            // Rows are read after applyMediaFilter, so focus moves only if the filtered state has
            // rows, and then to whichever of grid or rail lacked focus.
            if (viewModel.uiState.value.rows.isNotEmpty()) {
                if (railHasFocus) {
                    focusGrid(gridItems, uiState, gridFocusRequested)
                } else {
                    focusRail(uiState, railItems, scope, railListState, viewModel.railFocusedIndex)
                }
            }
        }
    }
    // Focus reports are ignored here; onFilterFocusChanged tracks the index instead.
    val onFilterFocused = remember { { _: Int -> Unit } }
    val onFilterSettings = remember(
        gridItems,
        uiState,
        railHasFocus,
        railFocusRequested,
    ) {
        GridScreenActions(
            railHasFocus = railHasFocus,
            railFocusRequested = railFocusRequested,
            gridFocusPending = gridFocusPending,
            gridItems = gridItems,
            uiState = uiState,
            gridFocusRequested = gridFocusRequested,
        )
    }
    // Stores the index on every focus change, gained or lost, since the boolean is ignored.
    val onFilterFocusChanged = remember {
        { index: Int, _: Boolean -> sectionFocusIndex.intValue = index }
    }

    FilterChipRow(
        options = visibleFilterOptions,
        selectedIndex = filterSelectedIndex,
        onSelect = onFilterSelected,
        onFocused = onFilterFocused,
        modifier = (if (!isCompact) Modifier.padding(bottom = 8.dp) else Modifier)
            .onKeyEvent(onKeyEvent),
        focusRequester = chipsFocusRequester,
        onSettings = onFilterSettings,
        onFocusChanged = onFilterFocusChanged,
        startPadding = 0.dp,
        endPadding = 0.dp,
        reserveSettingsSpace = !isCompact,
        settingsIconVector = settingsVector,
        onSettingsClick = settingsAction,
        settingsFocusRequester = if (hasSecondary) secondaryRequester else gridRequester,
        chipSpacing = 4.dp,
        focusRingRadius = 7.dp,
    )
}
