/*
 * Cancels the load, catalog and meta-fetch jobs, then starts initialize in a new loadJob, but only
 * while visible catalogs or media types are still empty.
 */
package app.selvivia.androidtv.ui.screens.discover

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal suspend fun discoverInitEffect(viewModel: DiscoverViewModel) {
    viewModel.loadJob?.cancel()
    viewModel.catalogJob?.cancel()
    viewModel.metaFetchJob?.cancel()
    if (viewModel.allVisibleCatalogs.isEmpty() || viewModel.uiState.value.mediaTypes.isEmpty()) {
        viewModel.loadJob = viewModel.viewModelScope.launch {
            viewModel.initialize()
        }
    }
}
