/*
 * Handles focus landing on an item in a board row. It casts the item to the type that row holds,
 * tells the view model which item is focused and records the position through
 * updateBoardLiveStateGated. The row's type picks the branch, and the index field is passed as the
 * row index in all three branches. Upcoming-episode rows use a fixed row key and the upcoming
 * item's id, while catalog and saved-collection rows use their state's row key and the preview's
 * id.
 */
package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.UpcomingItem
import app.selvivia.androidtv.domain.model.toMetaPreview
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey

class BoardRowFocusAction(
    private val profile: Profile? = null,
    private val viewModel: BoardViewModel,
    private val index: Int,
    private val row: BoardRow? = null,
    private val hubFocusKey: HubFocusKey?,
    private val focusStateViewModel: FocusStateViewModel,
    private val customScreenId: Int?,
    private val envelope: BoardEnvelope?,
) : Function2<Any?, Int, Unit> {
  override operator fun invoke(item: Any?, itemIndex: Int) {
    when (row) {
      is BoardRow.UpcomingEpisodes -> {
        val upcoming = item as UpcomingItem
        viewModel.setFocusedItem(
            meta = upcoming.libraryItem.toMetaPreview(),
            currentVideo =
                upcoming.episodeVideo.takeIf { profile!!.settings.showEpisodeInfoInHero },
        )
        updateBoardLiveStateGated(
            hubFocusKey = hubFocusKey,
            focusStateViewModel = focusStateViewModel,
            customScreenId = customScreenId,
            envelope = envelope,
            rowIndex = index,
            rowKey = "upcoming_episodes",
            itemIndex = itemIndex,
            focusedId = upcoming.itemId,
        )
      }
      is BoardRow.Catalog -> {
        val meta = item as MetaPreview
        viewModel.setFocusedItem(meta = meta, currentVideo = null)
        updateBoardLiveStateGated(
            hubFocusKey = hubFocusKey,
            focusStateViewModel = focusStateViewModel,
            customScreenId = customScreenId,
            envelope = envelope,
            rowIndex = index,
            rowKey = row.state.rowKey,
            itemIndex = itemIndex,
            focusedId = meta.id,
        )
      }
      else -> {
        val meta = item as MetaPreview
        viewModel.setFocusedItem(meta = meta, currentVideo = null)
        updateBoardLiveStateGated(
            hubFocusKey = hubFocusKey,
            focusStateViewModel = focusStateViewModel,
            customScreenId = customScreenId,
            envelope = envelope,
            rowIndex = index,
            rowKey = (row as BoardRow.SavedCollections).state.rowKey,
            itemIndex = itemIndex,
            focusedId = meta.id,
        )
      }
    }
  }
}
