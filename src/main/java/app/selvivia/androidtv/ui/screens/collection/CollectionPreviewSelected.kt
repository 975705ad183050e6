/*
 * Handles focus landing on a poster in a collection row. It first publishes the preview as the
 * focused one in CollectionViewModel's UI state. It then merges cached meta into the preview, or
 * starts a fetch when fields are missing. Finally it records the row's focused position and item
 * id in FocusStateViewModel's live state for imdbId, which CollectionItemContent reads to restore
 * focus.
 */
package app.selvivia.androidtv.ui.screens.collection

import androidx.lifecycle.viewModelScope

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.ScreenFocusState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class CollectionPreviewSelected(
    private val viewModel: CollectionViewModel,
    private val focusStateViewModel: FocusStateViewModel,
    private val imdbId: String,
    private val index: Int,
    private val rowId: String,
) : (MetaPreview, Int) -> Unit {
    override fun invoke(
        preview: MetaPreview,
        position: Int,
    ) {
        val itemId = preview.id
        // The preview is shown at once; the cached merge below may replace it within the same
        // call.
        viewModel._uiState.value = viewModel._uiState.value.copy(focusedPreview = preview)
        val fType = preview.type
        val fId = preview.id
        // Without both a type and an id there is no cache lookup or fetch, but focus is still
        // recorded below.
        if (fType != null && fId != null) {
            val cached = viewModel.metaRepository.getCachedPreview(fType, fId)
            if (cached != null) {
                viewModel._uiState.value = viewModel._uiState.value.copy(focusedPreview = preview.mergeBackfill(cached))
            } else {
                val isSeries = fType == "series"
                // Series don't need a runtime to count as fully described.
                val hasRich = !preview.background.isNullOrBlank() &&
                    !preview.name.isNullOrBlank() &&
                    !preview.description.isNullOrBlank() &&
                    !preview.logo.isNullOrBlank() &&
                    !preview.releaseInfo.isNullOrBlank() &&
                    preview.genres?.isNotEmpty() == true &&
                    !preview.imdbRating.isNullOrBlank() &&
                    preview.ratings?.isNotEmpty() == true &&
                    !preview.certification.isNullOrBlank() &&
                    (isSeries || !preview.runtime.isNullOrBlank())
                // For example, a movie with every field set except a blank runtime starts a fetch,
                // while a series with the same fields does not.
                if (!hasRich) {
                    // Cancelling first keeps only the newest job in metaFetchJob, so moving
                    // quickly across posters does not leave older fetches running.
                    viewModel.metaFetchJob?.cancel()
                    viewModel.metaFetchJob = viewModel.viewModelScope.launch { viewModel.fetchFocusedMeta(preview) }
                }
            }
        }
        // Remember the focused poster's index and id per row so focus can be
        // restored after navigating back, even if the list was reshuffled.
        val liveState = focusStateViewModel._collectionLiveStates.getOrPut(imdbId) { MutableStateFlow(ScreenFocusState()) }
        val current = liveState.value
        val posterIndices = liveState.value.posterIndices + (rowId to position)
        // A null id leaves the row's earlier saved id in place while the saved index is still
        // updated.
        val posterItemIds = if (itemId != null) {
            liveState.value.posterItemIds + (rowId to itemId)
        } else {
            liveState.value.posterItemIds
        }
        // copy is called with positional arguments, so their order must follow ScreenFocusState's
        // parameters. The row index is stored along with the two maps.
        liveState.value = current.copy(index, posterIndices, posterItemIds)
    }
}
