/*
 * Renders the hub detail screen as a vertical lazy list inside a Box. It shows one of three
 * things: a loading shimmer, a fallback message, or one PosterRow per row state. Per row, it
 * filters the items, restores the poster to focus from hubDetailLiveState, and builds the title.
 * Focus and click events go to PosterRowFocusAction and PosterRowOpenAction with the hub
 * parameters. The active row, chosen by position through activeRowIndex, is the only row given
 * contentFocusRequester.
 */
package app.selvivia.androidtv.ui.screens.hubdetail

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.TraktSyncSettings
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.ScreenFocusState
import app.selvivia.androidtv.ui.HandleOpenDetailsAction
import app.selvivia.androidtv.utils.hubRowResMap

class HubDetailListContent(
    private val listState: LazyListState,
    private val rows: List<HubDetailRowState>,
    private val uiState: State<HubDetailUiState>,
    private val profileSettings: ProfileSettings,
    private val contentFocusRequester: FocusRequester,
    private val navPadding: Dp,
    private val localizedHubName: String,
    private val traktSyncSettings: TraktSyncSettings,
    private val activeRowIndex: MutableIntState,
    private val hubDetailLiveState: State<ScreenFocusState>,
    private val viewModel: HubDetailViewModel,
    private val focusStateViewModel: FocusStateViewModel,
    private val hubType: String,
    private val slug: String,
    private val presetOrder: List<String>,
    private val onOpenDetails: HandleOpenDetailsAction,
) {
    
    /**
     * Declared on BoxScope so the list can align to the top start of the enclosing Box. The list
     * starts 265 dp below the top and keeps 250 dp of bottom content padding, so the last row can
     * still be scrolled into place.
     */
    @Composable
    fun BoxScope.Content() {
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(top = 220.dp + 45.dp)
                    .fillMaxWidth()
                    .clipToBounds(),
                contentPadding = PaddingValues(
                    top = 0.dp,
                    bottom = 180.dp + 70.dp,
                ),
                // Scrolling follows the active row rather than user gestures.
                userScrollEnabled = false,
            ) {
                // Loading takes precedence over rows and error. The single shimmer item takes
                // contentFocusRequester, so a focus request has a target before rows exist.
                if (uiState.value.isLoading) {
                    item {
                        RowLoadingShimmer(profileSettings = profileSettings, firstRowFocusRequester = contentFocusRequester)
                    }
                } else if (rows.isEmpty() && uiState.value.error == null) {
                    item {
                        Text(
                            text = stringResource(R.string.collection_error),
                            modifier = Modifier.padding(start = navPadding + 20.dp, top = 20.dp),
                            color = Color.White.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                } else {
                    // Keying items by rowKey keeps each row's remembered state attached to the
                    // same row when rows are inserted or reordered.
                    itemsIndexed(
                        items = rows,
                        key = { _, row -> row.rowKey },
                    ) { index, row ->
                        val isActiveRow = index == activeRowIndex.intValue
                        // The row displays the filtered list, while the raw item count is still
                        // passed on for the empty message.
                        val ageFilteredItems = rememberAgeFiltered(
                            rawItems = row.items,
                            filter = HubDetailLoadFilter,
                        )
                        // Both saved values are read here so they can serve as remember keys; a
                        // change to either, or to the filtered items, recomputes the start index.
                        val posterItemId = hubDetailLiveState.value.posterItemIds[row.rowKey]
                        val posterIndex = hubDetailLiveState.value.posterIndices[row.rowKey]
                        // Restore the saved poster by id, falling back to the saved index.
                        val initialFocusIndex = remember(posterItemId, posterIndex, ageFilteredItems) {
                            val pid = hubDetailLiveState.value.posterItemIds[row.rowKey]
                            val ri = hubDetailLiveState.value.posterIndices[row.rowKey]
                            // indexOfFirst gives -1 when the saved item is no longer visible.
                            // takeIf turns that into null, so the saved index is used instead.
                            val matched = pid?.let { id ->
                                ageFilteredItems.indexOfFirst { it.id == id }.takeIf { it >= 0 }
                            }
                            when {
                                matched != null -> matched
                                // A saved index of 9 with 4 visible items becomes 3. With no
                                // items, lastIndex -1 is raised to 0, so the result is 0.
                                ri != null -> ri.coerceIn(0, ageFilteredItems.lastIndex.coerceAtLeast(0))
                                else -> 0
                            }
                        }

                    // Row keys found in hubRowResMap use their own string with the hub name. Any
                    // other key uses a generic template that shows the raw rowKey.
                    val title = hubRowResMap[row.rowKey]?.let { stringResource(it, localizedHubName) }
                        ?: stringResource(R.string.catalog_row_title, row.rowKey, localizedHubName)
                    // Each row gets a focus action that carries its own index and row, so focusing
                    // a poster can report which row became active.
                    PosterRow(
                            title = title,
                            items = ageFilteredItems,
                            onFocus = PosterRowFocusAction(viewModel, focusStateViewModel, hubType, slug, presetOrder, index, row),
                            onClick = PosterRowOpenAction(focusStateViewModel, hubType, slug, presetOrder, onOpenDetails),
                            focusRequester = if (isActiveRow) contentFocusRequester else null,
                            initialFocusIndex = initialFocusIndex,
                            isCurrentRow = isActiveRow,
                            isLoadingMore = row.isLoading,
                            isRatingsLoading = false,
                            isLastRow = false,
                            traktSyncSettings = traktSyncSettings,
                            matchGenreRowWidth = false,
                            emptyMessage = ageFilteredEmptyText(
                                rawCount = row.items.size,
                                visibleAfterFilter = ageFilteredItems.size,
                            ),
                            modifier = Modifier.fillMaxWidth(),
                            backToStart = profileSettings.backScrollsToRowStart,
                        )
                }
            }
        }
    }
}
