/*
 * Runs a zero-argument action chosen by classId against an untyped receiver. classId 0 loads more
 * grid items for the grid view model, and the other ids call content-filter or recovery-email view
 * model methods. The receiver is cast to the type that classId expects, so a mismatched pair
 * throws ClassCastException.
 */
package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.ui.screens.settings.ContentFiltersViewModel
import app.selvivia.androidtv.ui.screens.settings.RecoveryEmailViewModel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class GridScreenReceiverAction(private val receiver: Any, private val classId: Int) : Function0<Unit> {

    /**
     * A lone grid view model always gets the load-more action.
     */
    constructor(viewModel: GridScreenViewModel) : this(viewModel, 0)

    override fun invoke() {
        when (classId) {
            0 -> {
                val viewModel = receiver as GridScreenViewModel
                val uiState = viewModel._uiState.value
                // Nothing loads while a page is already loading or when no more pages exist, nor,
                // below, when the selected row is missing or not addon-backed.
                if (uiState.gridLoadingMore || !uiState.gridHasMore)
                    return
                val selectedRowIndex = uiState.selectedRowIndex
                val frRow = uiState.rows.getOrNull(selectedRowIndex)
                if (frRow == null || frRow.source != "addon")
                    return
                val selectedSectionIndex = uiState.selectedSectionIndex
                val mediaTypeFilter = uiState.mediaTypeFilter
                // The earlier load job is cancelled, so only the newest loadMoreGrid keeps
                // running, with indices and filter read from this state snapshot.
                viewModel.loadMoreJob?.cancel()
                viewModel.loadMoreJob = viewModel.viewModelScope.launch {
                    viewModel.loadMoreGrid(
                        selectedSectionIndex,
                        selectedRowIndex,
                        mediaTypeFilter,
                        frRow,
                    )
                }
            }

            1 -> {
                (receiver as ContentFiltersViewModel).patch { copy(displayMode = displayMode) }
            }

            2 -> {
                (receiver as ContentFiltersViewModel).load()
            }

            3 -> {
                (receiver as RecoveryEmailViewModel).clearError()
            }

            4 -> {
                (receiver as RecoveryEmailViewModel).load()
            }

            else -> {
                (receiver as RecoveryEmailViewModel).remove()
            }
        }
    }
}
