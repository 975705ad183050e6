/*
 * Builds the drawer actions for a preview. It looks the preview's id up in the library map. If
 * DecodeUtils.isInRecommendedList accepts the item found, it offers a single remove action backed
 * by RemoveFromWatchlistAction.
 */
package app.selvivia.androidtv.ui.screens.board

import android.content.Context

import androidx.arch.core.executor.TaskExecutor

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.components.DrawerAction

import coil.decode.DecodeUtils

class RecommendedDrawerActions(
    private val context: Context,
    private val libraryItems: Map<String, LibraryItem>,
    private val watchlistActions: WatchlistActions,
) : (MetaPreview) -> List<DrawerAction> {
  override operator fun invoke(meta: MetaPreview): List<DrawerAction> {
    val item = meta.id?.let { libraryItems[it] }
    val isInRecommendedList = item != null && DecodeUtils.isInRecommendedList(item)
    // A preview with no id, or with no library entry, gets an empty list.
    return if (isInRecommendedList) {
      listOf(
          DrawerAction(
              label = context.getString(R.string.action_remove_from_recommended),
              icon = TaskExecutor.getBookmarkRemove(),
              onClick = RemoveFromWatchlistAction(meta, watchlistActions),
          ))
    } else emptyList()
  }
}
