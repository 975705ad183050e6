/*
 * Handles focus landing on an item in the catalog or genre filter row. A catalog, or a genre
 * present in the current genre list, that differs from the current selection is stored as pending,
 * and a new coroutine in the view model scope runs the matching focus call; it replaces any
 * earlier filterJob. Focusing the current selection cancels that job and clears the pending value.
 * Each branch then reports its row (1 for catalog, 2 for genre), its section name and the item
 * index through updateDiscoverLiveStateGated. Last, it writes currentFilterKey into
 * committedFilterKey.
 */
package app.selvivia.androidtv.ui.screens.discover

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.ui.FocusStateViewModel
import kotlinx.coroutines.launch

internal class DiscoverFilterSelectHandler(
    private val viewModel: DiscoverViewModel,
    private val currentFilterKey: String,
    private val customScreenId: Int?,
    private val focusStateViewModel: FocusStateViewModel,
    private val committedFilterKey: MutableState<String>,
) : (Int, Any) -> Unit {
    /**
     * index is the item's position in its row and is passed on as focusedRowIndex; a CatalogOption
     * takes the catalog branch, and any other value is treated as a genre candidate.
     */
    override fun invoke(index: Int, type: Any) {
        when (type) {
            is CatalogOption -> {
                if (type != viewModel.uiState.value.selectedCatalog) {
                    viewModel.pendingCatalog = type
                    // The previous filter job is cancelled so rapid scrolling applies only the
                    // latest focused catalog; focus back on the selection leaves nothing pending.
                    viewModel.filterJob?.cancel()
                    viewModel.filterJob = viewModel.viewModelScope.launch {
                        viewModel.focusCatalog(type)
                    }
                } else {
                    viewModel.filterJob?.cancel()
                    viewModel.pendingCatalog = null
                }
                updateDiscoverLiveStateGated(
                    customScreenId = customScreenId,
                    focusStateViewModel = focusStateViewModel,
                    activeRowIndex = 1,
                    focusSection = "filter_catalog",
                    focusedRowIndex = index,
                    focusedItemId = null,
                )
                // The key is written after every catalog focus, whether a job was started,
                // cancelled or neither.
                committedFilterKey.value = currentFilterKey
            }
            else -> {
                // Strings outside the current genre list, or equal to the selected genre, are not
                // queued; focus back on the selected genre cancels the pending one.
                if (type is String &&
                    viewModel.uiState.value.genres.contains(type) &&
                    type != viewModel.uiState.value.selectedGenre
                ) {
                    viewModel.pendingGenre = type
                    viewModel.filterJob?.cancel()
                    viewModel.filterJob = viewModel.viewModelScope.launch {
                        viewModel.focusGenre(type)
                    }
                } else if (type == viewModel.uiState.value.selectedGenre) {
                    viewModel.filterJob?.cancel()
                    viewModel.pendingGenre = null
                }
                // Live state is reported with row 2 for every non-catalog focus, including values
                // the branch above ignored.
                updateDiscoverLiveStateGated(
                    customScreenId = customScreenId,
                    focusStateViewModel = focusStateViewModel,
                    activeRowIndex = 2,
                    focusSection = "filter_genre",
                    focusedRowIndex = index,
                    focusedItemId = null,
                )
                committedFilterKey.value = currentFilterKey
            }
        }
    }
}
