/*
 * Draws one library board row. Saved collections are sorted newest first, while the other rows map
 * their library items to previews and apply age filtering. In both cases the poster to focus is
 * restored from the screen's saved focus state, first by saved item id and then by saved index.
 * Every focus change is reported to the library and focus-state view models, and that report is
 * what the restore step reads on the next composition. A helper builds the long-press action that
 * removes a title held in the library from a watchlist.
 */
package app.selvivia.androidtv.ui.screens.library

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.badgeProviders
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.domain.model.isTraktRecommendation
import app.selvivia.androidtv.domain.model.toMetaPreview
import app.selvivia.androidtv.domain.model.watchHistoryProviders
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.ScreenFocusState
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.components.PosterRow
import app.selvivia.androidtv.ui.components.SavedCollectionsRow
import app.selvivia.androidtv.ui.components.ageFilteredEmptyText
import app.selvivia.androidtv.ui.components.rememberAgeFiltered

/**
 * One horizontal row in the library board. Saved collections are shown by `SavedCollectionsRow`,
 * every other row by the shared [PosterRow]. Focus state is keyed by [LibraryBoardRow.rowId], and
 * only the active row receives the content focus requester.
 */
@Composable
internal fun LibraryBoardRowItem(
  row: LibraryBoardRow,
  rowIndex: Int,
  activeRowIndex: Int,
  activeProfile: Profile,
  libraryItems: Map<String, LibraryItem>,
  libraryLiveState: ScreenFocusState,
  enrichedPreviews: Map<String, MetaPreview>,
  watchlistActions: WatchlistActions,
  resolvedLibraryViewModel: LibraryViewModel,
  focusStateViewModel: FocusStateViewModel,
  contentFocusRequester: FocusRequester,
  context: Context,
  onOpenDetails: (String, String?, String?) -> Unit,
) {
  // Only `backScrollsToRowStart` is read from these settings, in both branches.
  val settings = activeProfile.settings

  when (row) {
    is LibraryBoardRow.Collections -> {
      val rawCollections = row.collections
      // The sort is keyed on the collection list, so it reruns only when that list changes, not on
      // every focus move.
      val sortedCollections = remember(rawCollections) {
        rawCollections.sortedByDescending { it.savedAt }
      }
      val collectionInitialFocus = remember(
        libraryLiveState.posterItemIds["collections"],
        libraryLiveState.posterIndices["collections"],
        sortedCollections,
      ) {
        val byId = libraryLiveState.posterItemIds["collections"]
        val byIndex = libraryLiveState.posterIndices["collections"]
        // A saved id that is no longer in the list gives -1 from indexOfFirst. In that case the
        // saved index is used instead.
        val indexById = byId?.let { id ->
          sortedCollections.indexOfFirst { it.collectionTmdbId.toString() == id }
        } ?: -1
        when {
          indexById >= 0 -> indexById
          // Clamping keeps a stale index in range. For example, index 7 with 3 collections gives
          // 2. With an empty list, `lastIndex` is -1, and raising it to 0 keeps `coerceIn(0, 0)`
          // valid instead of throwing.
          byIndex != null -> byIndex.coerceIn(0, sortedCollections.lastIndex.coerceAtLeast(0))
          else -> 0
        }
      }

      // Only the active row gets the content focus requester, so at most one row can take it.
      SavedCollectionsRow(
        collections = sortedCollections,
        rowTitle = stringResource(R.string.library_row_collections),
        rowId = row.rowId,
        isFocused = rowIndex == activeRowIndex,
        activeIndex = collectionInitialFocus,
        contentFocusRequester = if (rowIndex == activeRowIndex) contentFocusRequester else null,
        backScrollsToRowStart = settings.backScrollsToRowStart,
        onItemFocused = remember(resolvedLibraryViewModel, focusStateViewModel, rowIndex, row) { { collection, itemIndex ->
          resolvedLibraryViewModel.setFocusedItem(collection.toMetaPreview())
          // The row index, item index and TMDB id stored here are the values the restore block
          // above reads back.
          focusStateViewModel.updateLibraryLiveState(rowIndex, itemIndex, "collections", collection.collectionTmdbId.toString())
        } },
        onOpenCollection = remember(onOpenDetails) { { collection ->
          onOpenDetails(collection.collectionTmdbId.toString(), "collection", collection.poster)
        } },
        modifier = Modifier.fillMaxWidth(),
      )
    }

    else -> {
      // The Collections case cannot reach this branch. Its arm only keeps the `when` exhaustive,
      // and the same holds for the title below.
      val rowItems: List<LibraryItem>? = when (row) {
        is LibraryBoardRow.WatchHistory -> row.items
        is LibraryBoardRow.Movies -> row.items
        is LibraryBoardRow.Series -> row.items
        is LibraryBoardRow.WatchlistRow -> row.items
        is LibraryBoardRow.Collections -> null
      }

      val rowTitle: String = when (row) {
        is LibraryBoardRow.WatchHistory -> stringResource(R.string.library_row_watch_history)
        is LibraryBoardRow.Movies -> stringResource(R.string.library_filter_all_movies)
        is LibraryBoardRow.Series -> stringResource(R.string.library_filter_all_series)
        is LibraryBoardRow.WatchlistRow -> row.watchlist.name
        is LibraryBoardRow.Collections -> ""
      }

      val syncSettings = getProviderSyncSettings(activeProfile)
      // Badge providers are set only for watch history and watchlist rows. Movies and Series rows
      // get an empty set.
      val badgeProviders = when (row) {
        is LibraryBoardRow.WatchHistory -> watchHistoryProviders(syncSettings)
        is LibraryBoardRow.WatchlistRow -> badgeProviders(row.watchlist, syncSettings)
        else -> emptySet()
      }

      // The mapping is keyed on the row's item list, so the previews are rebuilt only when that
      // list changes.
      val mapped = remember(rowItems) {
        (rowItems ?: emptyList()).map { item ->
          // Name and poster come from the library item, so a row shows its titles before any
          // enrichment.
          MetaPreview(id = item.imdbId, type = item.type, name = item.name, poster = item.poster, derivedAge = item.derivedAge)
        }
      }

      // The selector hands the filter each preview's type and derived age.
      val filtered = rememberAgeFiltered(mapped, null, false, false) { it.type to it.derivedAge }

      // This mirrors the collections lookup, but it is keyed by the row's own id and matches on
      // preview id within the filtered list. An index saved before filtering is therefore clamped
      // to the filtered size.
      val initialFocusIdx = remember(
        libraryLiveState.posterItemIds[row.rowId],
        libraryLiveState.posterIndices[row.rowId],
        filtered,
      ) {
        val byId = libraryLiveState.posterItemIds[row.rowId]
        val byIndex = libraryLiveState.posterIndices[row.rowId]
        val indexById = byId?.let { id ->
          filtered.indexOfFirst { it.id == id }
        } ?: -1
        when {
          indexById >= 0 -> indexById
          byIndex != null -> byIndex.coerceIn(0, filtered.lastIndex.coerceAtLeast(0))
          else -> 0
        }
      }

      val posterPopup = enrichedPreviews
      val rowSettings = settings
      val rowIsActive = rowIndex == activeRowIndex

      // A long-press action is attached only to watchlist rows that `isTraktRecommendation`
      // accepts. Every other row passes null.
      val longPressAction: ((MetaPreview) -> Unit)? =
        if (row is LibraryBoardRow.WatchlistRow && isTraktRecommendation(row.watchlist)) {
          // Keying on `libraryItems` rebuilds the lambda when the library map changes, so lookups
          // see the current items.
          remember(libraryItems, context, watchlistActions) {
            traktWatchlistLongPressAction(context, libraryItems, watchlistActions)
          }
        } else null

      // The empty text is chosen from the item count before and after age filtering.
      val rowEmptyText = ageFilteredEmptyText(mapped.size, filtered.size, false, false)

      PosterRow(
        items = filtered,
        onItemFocused = remember(resolvedLibraryViewModel, focusStateViewModel, rowIndex, row) { { item, itemIdx ->
          resolvedLibraryViewModel.setFocusedItem(item)
          // The values stored here, under `row.rowId` and the preview id, are what
          // `initialFocusIdx` reads on the next composition.
          focusStateViewModel.updateLibraryLiveState(rowIndex, itemIdx, row.rowId, item.id)
        } },
        onItemClick = remember(onOpenDetails) { { meta -> onOpenDetails(meta.id.orEmpty(), meta.type, meta.poster) } },
        modifier = Modifier.fillMaxWidth(),
        title = rowTitle,
        isFocused = rowIsActive,
        contentFocusRequester = if (rowIsActive) contentFocusRequester else null,
        activeIndex = initialFocusIdx,
        onRecommendationAction = longPressAction,
        addonBadgeProviders = badgeProviders,
        providerSyncSettings = syncSettings,
        backScrollsToRowStart = rowSettings.backScrollsToRowStart,
        emptyText = rowEmptyText,
        // Enriched previews stand in for the bare library entries.
        watchlistEntries = posterPopup,
        rowKey = row.rowId,
      )
    }
  }
}

/**
 * Long press on a title of a Trakt recommendation list: the title leaves that list. Titles the
 * library does not hold are left alone.
 */
@Suppress("UNUSED_PARAMETER")
internal fun traktWatchlistLongPressAction(
  context: Context,
  libraryItems: Map<String, LibraryItem>,
  watchlistActions: WatchlistActions,
): (MetaPreview) -> Unit = { meta ->
  meta.id?.let { libraryItems[it] }?.let { watchlistActions.removeFromWatchlist(it.imdbId) }
}
