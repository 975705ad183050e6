package app.selvivia.androidtv.ui.screens.grid

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.mapNotNull

/**
 * Coroutine bodies launched in [GridScreenViewModel]'s `init`. The
 * `classId` selects which body runs.
 */
internal class GridScreenInitCoroutine(
    private val viewModel: GridScreenViewModel,
    private val classId: Int,
) {
    /**
     * Suppresses the opt-in warning for debounce.
     */
    @Suppress("OPT_IN_USAGE")
    suspend fun run(): Unit = when (classId) {
        0 -> {
            // Hidden ids change → re-filter the active row.
            viewModel.userSettingsRepository.hiddenIds.collect(GridScreenCollector(viewModel, 0))
        }
        // This uses collector 2, the reactions handler, not 1.
        1 -> {
            // Reactions change → re-filter the active row if it lists
            // title reactions, or hide bad picks from the recommendation feed.
            viewModel.reactionsRepository.reactions.collect(GridScreenCollector(viewModel, 2))
        }
        // mapNotNull ignores cleared triggers. collectLatest cancels a fetch still running when a
        // newer index settles after 100 ms.
        2 -> {
            // Debounced row fetch; only the latest settled row is fetched.
            viewModel.railTrigger
                .mapNotNull { it }
                .debounce(100)
                .collectLatest(GridScreenFetcher(viewModel, 0))
        }
        // Unlike rows, null indices are passed through to fetchSection.
        3 -> {
            // Debounced section fetch.
            viewModel.sectionTrigger
                .debounce(100)
                .collectLatest(GridScreenFetcher(viewModel, 1))
        }
        // One fetch without debounce, for the row selected at launch.
        4 -> {
            // Fetch the currently selected row.
            viewModel.fetchRow(viewModel._uiState.value.selectedRowIndex)
        }
        else -> {
            viewModel.resyncMediaFilter()
        }
    }
}
