/*
 * Builds the My Stuff board from the library view model's items, saved collections and watchlists.
 * It shows the board as a vertical list of rows or, when there are no rows, an empty-state
 * message. libraryBoardRows turns the three inputs into ordered row models. LibraryBoardScreen
 * recomputes those rows only when an input changes, and hands each row to LibraryBoardRowItem
 * along with the shared live focus state and previews. The focus view model's live state carries
 * the active row index, and an invisible trampoline box forwards the initial focus to the content
 * focus requester.
 */
package app.selvivia.androidtv.ui.screens.library

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.data.sortedByWatchlistOrder
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.model.isUserLibraryItem
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.focus.focusTrampoline
import app.selvivia.androidtv.ui.focus.initialFocus
import app.selvivia.androidtv.ui.focus.rememberInitialFocus
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding

/**
 * The library rows in board order: saved movies, saved series, saved collections, watch history
 * and one row per watchlist. Empty rows are left out.
 */
internal fun libraryBoardRows(
    items: Collection<LibraryItem>,
    collections: List<SavedCollection>,
    watchlists: List<Watchlist>,
): List<LibraryBoardRow> = buildList {
    // Only items for which isUserLibraryItem holds go into the movie and series rows, newest first
    // by inLibraryAt. Both rows are filtered from this one sorted list, so each keeps that order.
    // Items of any other type appear in neither row.
    val saved = items.filter { isUserLibraryItem(it) }.sortedByDescending { it.inLibraryAt }
    saved.filter { it.type == "movie" }.takeIf { it.isNotEmpty() }?.let { add(LibraryBoardRow.Movies(it)) }
    saved.filter { it.type == "series" }.takeIf { it.isNotEmpty() }?.let { add(LibraryBoardRow.Series(it)) }
    if (collections.isNotEmpty()) add(LibraryBoardRow.Collections(collections))
    // Watch history draws on every item, saved or not, whose lastWatchedAt is positive, most
    // recent first. A value of 0 or less counts as never watched.
    items.filter { it.lastWatchedAt > 0 }.sortedByDescending { it.lastWatchedAt }
        .takeIf { it.isNotEmpty() }?.let { add(LibraryBoardRow.WatchHistory(it)) }
    // Watchlist rows follow the order of the watchlists list. An item lands in the row whose id
    // matches its watchlistId, and a watchlist with no matching items gets no row.
    watchlists.forEach { watchlist ->
        // In the order the list's Sort (Settings → Watchlists) chose, as home's list rows.
        sortedByWatchlistOrder(watchlist.sortOrder, items.filter { it.watchlistId == watchlist.id })
            .takeIf { it.isNotEmpty() }?.let { add(LibraryBoardRow.WatchlistRow(watchlist, it)) }
    }
}

/**
 * My Stuff: the profile's library as a board of rows ([libraryBoardRows]), each drawn by
 * [LibraryBoardRowItem]. The row that had focus last keeps it when the screen comes back.
 */
@Composable
fun LibraryBoardScreen(
    activeProfile: Profile,
    onOpenDetails: (String, String?, String?) -> Unit,
    modifier: Modifier = Modifier,
    libraryViewModel: LibraryViewModel,
    focusStateViewModel: FocusStateViewModel,
) {
    val context = LocalContext.current
    val items by libraryViewModel.allItems.collectAsStateWithLifecycle()
    val collections by libraryViewModel.savedCollections.collectAsStateWithLifecycle(emptyList())
    val watchlists by libraryViewModel.watchlists.collectAsStateWithLifecycle(emptyList())
    val enrichedPreviews by libraryViewModel.enrichedPreviews.collectAsStateWithLifecycle()
    val liveState by focusStateViewModel.libraryLiveState.collectAsStateWithLifecycle()
    val contentFocusRequester = LocalContentFocusRequester.current
    val initialFocus = rememberInitialFocus()
    // Rows are rebuilt only when items, collections or watchlists change. Only the values of the
    // items map feed the rows.
    val rows = remember(items, collections, watchlists) { libraryBoardRows(items.values, collections, watchlists) }
    // Clamps the remembered index into the current rows. With 5 rows a remembered 7 becomes 4.
    // With no rows the upper bound is held at 0, so coerceIn still gets a valid range.
    val activeRowIndex = liveState.activeRowIndex.coerceIn(0, (rows.size - 1).coerceAtLeast(0))
    // The list opens on the row that had focus last, so that row (the content focus requester's) is composed.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = liveState.activeRowIndex)

    Box(modifier.fillMaxSize()) {
        // Invisible focus target that takes the initial focus and forwards it into the rows.
        Box(Modifier.size(1.dp).alpha(0f).focusTrampoline(contentFocusRequester).initialFocus(initialFocus))
        // No rows means nothing is saved, watched or listed. The trampoline box above is composed
        // in this case too.
        if (rows.isEmpty()) {
            Text(
                stringResource(R.string.library_empty),
                color = Color.White.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.align(Alignment.Center),
            )
        } else {
            LazyColumn(
                state = listState,
                contentPadding = PaddingValues(start = LocalNavRailPadding.current, top = 24.dp, bottom = 48.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Keys by rowId, so a row keeps its item state when rows before it appear or
                // disappear, instead of being matched by position.
                itemsIndexed(rows, key = { _, row -> row.rowId }) { index, row ->
                    LibraryBoardRowItem(
                        row, index, activeRowIndex, activeProfile, items, liveState, enrichedPreviews,
                        LocalWatchlistActions.current, libraryViewModel, focusStateViewModel, contentFocusRequester,
                        context, onOpenDetails,
                    )
                }
            }
        }
    }
}
