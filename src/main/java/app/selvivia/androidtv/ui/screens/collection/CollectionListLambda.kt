/*
 * Builds the collection screen's vertical list inside a BoxScope and picks one of three bodies
 * from CollectionUiState: a skeleton while loading, an empty message, or one poster row per
 * collection. All rows share a single CollectionItemContent of kind 0, which reads the focus state
 * and reports poster focus back through the view models passed in here.
 */
package app.selvivia.androidtv.ui.screens.collection

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.network.CollectionData
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.ScreenFocusState

internal class CollectionListLambda(
    private val listState: LazyListState,
    private val uiState: MutableState<CollectionUiState>,
    private val contentFocusRequester: FocusRequester,
    private val collections: List<CollectionData>,
    private val topGap: Dp,
    private val collectionLiveState: State<ScreenFocusState>,
    private val viewModel: CollectionViewModel,
    private val focusStateViewModel: FocusStateViewModel,
    private val imdbId: String,
    private val onOpenDetails: OpenDetails,
    private val providerSyncSettings: ProviderSyncSettings,
    private val activeRowIndex: MutableIntState,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        LazyColumn(
            state = listState,
            // Bottom padding so the last row can still scroll up to the
            // focus position.
            contentPadding = PaddingValues(bottom = 250.dp),
            modifier = with(boxScope) { Modifier.align(Alignment.TopStart) }
                // Keeps the first row clear of the header overlay.
                .padding(top = 295.dp)
                .fillMaxWidth()
                // Keeps the scaled-up focused poster from painting over the header.
                .clipToBounds(),
        ) {
            // Loading is checked first, so error and notAuthenticated are ignored while it is
            // true.
            if (uiState.value.isLoading) {
                // The skeleton holds contentFocusRequester, so the content focus target exists
                // before any real row is drawn.
                item { SkeletonGrid(focusRequester = contentFocusRequester) }
            } else if (collections.isEmpty() && uiState.value.error == null && !uiState.value.notAuthenticated) {
                item { EmptyState(topGap = topGap) }
            } else {
                // This branch also runs when collections is empty but error or notAuthenticated is
                // set, and itemsIndexed then emits no rows. One instance is built for each pass
                // over the list content and invoked for every index.
                val itemContent = CollectionItemContent(
                    collections,
                    contentFocusRequester,
                    viewModel,
                    focusStateViewModel,
                    imdbId,
                    onOpenDetails,
                    providerSyncSettings,
                    activeRowIndex,
                    collectionLiveState,
                    0,
                )
                // The index is part of the key because LazyColumn needs unique keys and names can
                // repeat; for example, two rows named Top at positions 0 and 3 give 0_Top and
                // 3_Top. This format must stay equal to collectionKey in CollectionItemContent.
                itemsIndexed(
                    items = collections,
                    key = { index, collection -> "${index}_${collection.name}" },
                ) { index, _ ->
                    itemContent(this, index)
                }
            }
        }
    }
}
