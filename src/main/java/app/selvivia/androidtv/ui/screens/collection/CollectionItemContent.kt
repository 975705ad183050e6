/*
 * Draws one row of a lazy list and picks what to draw from the integer kind given at construction.
 * The constructor fields are typed Any and cast inside each branch, so one field carries different
 * data for each kind. Kind 0 draws a collection poster row. It filters the row's metas by age,
 * restores the last focused poster from the shared ScreenFocusState, and sends poster focus to
 * CollectionPreviewSelected, which writes that state back. Any other kind draws one stream row and
 * reads the fields as a url list, a FocusRequester map, a focused index and a play callback.
 */
package app.selvivia.androidtv.ui.screens.collection

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.pluralStringResource

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.network.CollectionData
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.ScreenFocusState
import app.selvivia.androidtv.ui.components.PosterRow
import app.selvivia.androidtv.ui.components.ageFilteredEmptyText
import app.selvivia.androidtv.ui.components.rememberAgeFiltered
import app.selvivia.androidtv.ui.takeover.StreamEntry
import app.selvivia.androidtv.ui.takeover.StreamRow
import app.selvivia.androidtv.ui.takeover.StreamsFocusBook

import okio.internal.EocdRecord

/**
 * Callers must pass values whose runtime types match the casts of the chosen kind. A mismatched
 * plain cast throws ClassCastException when the row is composed, while a generic cast such as
 * State<ScreenFocusState> checks only the outer type.
 */
internal class CollectionItemContent(
    private val items: List<Any>,
    private val contentFocusRequester: Any,
    private val viewModel: Any,
    private val focusStateViewModel: Any,
    private val imdbId: String,
    private val onOpenDetails: Any,
    private val providerSyncSettings: Any,
    private val activeRowIndex: Any,
    private val collectionLiveState: Any,
    private val kind: Int,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        when (kind) {
            0 -> {
                val viewModel = viewModel as CollectionViewModel
                val onOpenDetails = onOpenDetails as OpenDetails
                val focusStateViewModel = focusStateViewModel as FocusStateViewModel
                val collectionLiveState = collectionLiveState as State<ScreenFocusState>
                val item = items[index] as CollectionData
                val isActiveRow = index == (activeRowIndex as MutableIntState).intValue
                // Must match the item key built in CollectionListLambda and the rowId passed to
                // CollectionPreviewSelected; for example, row 2 named Trending gives 2_Trending.
                // If they differ, focus is saved under one key and read under another.
                val collectionKey = "${index}_${item.name}"

                // Age-filtered metas of this row.
                val railItems =
                    rememberAgeFiltered(
                        items = item.metas,
                        ageRestriction = null,
                        isKidsMode = false,
                        isAuthenticated = false,
                        keySelector = { it.type to it.derivedAge },
                    )

                // Restore the last focused poster of this row: the saved item id
                // survives a reshuffled list, the saved index is the fallback.
                val savedItemId = collectionLiveState.value.posterItemIds[collectionKey]
                val savedIndex = collectionLiveState.value.posterIndices[collectionKey]
                // For example, a saved id now at position 5 gives 5. If that id is gone, a saved
                // index of 12 with 8 items gives 7. With nothing saved the result is 0. It is
                // recomputed whenever the saved state or the filtered list changes.
                val initialFocusedIndex =
                    remember(savedItemId, savedIndex, railItems) {
                        // 1) ID match (robust to list reshuffle)
                        if (savedItemId != null) {
                            val byId = railItems.indexOfFirst { it.id == savedItemId }
                            if (byId >= 0) return@remember byId
                        }
                        // 2) Positional fallback (clamped to list size)
                        if (savedIndex != null) {
                            // Without the floor an empty list would call coerceIn(0, -1), which
                            // throws IllegalArgumentException; with the floor the result is 0.
                            val maxIdx = (railItems.size - 1).coerceAtLeast(0)
                            return@remember savedIndex.coerceIn(0, maxIdx)
                        }
                        // 3) First item
                        0
                    }

                // Row title with the number of shown items.
                val rowTitle =
                    pluralStringResource(
                        R.plurals.collection_title_count,
                        railItems.size,
                        railItems.size,
                    )
                // The count label uses railItems.size as both the plural quantity and the format
                // argument, so it counts only the filtered items. The empty text compares the
                // total count with the filtered count.
                PosterRow(
                    title = item.name,
                    items = railItems,
                    modifier = Modifier.fillMaxWidth(),
                    isActive = isActiveRow,
                    countLabel = rowTitle,
                    onItemClick = remember(focusStateViewModel, imdbId, onOpenDetails) { { item -> focusStateViewModel.openDetails(imdbId, item, onOpenDetails) } },
                    onItemFocused = remember(viewModel, focusStateViewModel, imdbId, index, collectionKey) { CollectionPreviewSelected(viewModel, focusStateViewModel, imdbId, index, collectionKey) },
                    initialFocusedIndex = initialFocusedIndex,
                    // Only the active row takes the content focus requester.
                    firstItemFocusRequester = if (isActiveRow) contentFocusRequester as FocusRequester else null,
                    providerSyncSettings = providerSyncSettings as ProviderSyncSettings,
                    ageFilterEmptyText =
                        ageFilteredEmptyText(
                            totalItems = item.metas.size,
                            filteredItems = railItems.size,
                            isKidsMode = false,
                            isAuthenticated = false,
                        ),
                )
            }
            else -> {
                val focus = collectionLiveState as StreamsFocusBook
                val onPlay = activeRowIndex as ((StreamEntry, Boolean) -> Unit)
                val stream = items[index] as StreamEntry
                val urls = contentFocusRequester as List<String>
                // Uses a made-up key when the url list is shorter than the stream list; for
                // example, index 3 with two urls gives idx-3.
                val url = urls.getOrElse(index) { "idx-$index" }
                val requesters = viewModel as SnapshotStateMap<String, FocusRequester>
                // Creates one FocusRequester per url on first use and keeps it in the caller's
                // map, so a row keeps its requester across recompositions.
                val requester = requesters.getOrPut(url) { FocusRequester() }
                // Only the row whose index equals the focused index receives imdbId. When focus is
                // null, every row gets null.
                val focused = focusStateViewModel as Int?
                val imdb =
                    if (focused != null && index == focused) {
                        imdbId
                    } else {
                        null
                    }

                // The last-row flag comes from the lastIndex of the list passed as
                // providerSyncSettings. A click plays the stream with false, and gaining focus
                // records this url in the focus book.
                StreamRow(
                    stream,
                    imdb,
                    onOpenDetails as EocdRecord,
                    requester,
                    index == 0,
                    index == (providerSyncSettings as List<*>).lastIndex,
                    remember(onPlay, stream) { { onPlay(stream, false) } },
                    remember(focus, url) { { focus.record(url) } },
                )
            }
        }
    }
}
