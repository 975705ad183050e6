/*
 * Scrolls the episode list so the item at the given index is shown.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollEpisodeList(episodeListState: LazyListState, scrollIdx: Int) {
    episodeListState.scrollToItem(scrollIdx)
}
