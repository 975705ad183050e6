/*
 * Holds suspend helpers the view model runs from the UI. One watches a poster grid's scroll and
 * asks for more items near the end. One deletes a profile locally and then remotely, and reports
 * back on the main thread. Two pick a focus target and hand off to the takeover focus routines.
 */
package app.selvivia.androidtv.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.ui.components.animateScrollToItemSoft
import app.selvivia.androidtv.ui.takeover.TakeoverFocusBook
import app.selvivia.androidtv.ui.takeover.focusCard
import app.selvivia.androidtv.ui.takeover.focusEpisode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

/**
 * Calls onLoadMore with the row key whenever the last visible index comes within loadMoreThreshold
 * of the end. With 20 items and a threshold of 5, index 15 triggers it. An empty list also
 * triggers at index 0, because 0 is at least −5.
 */
internal suspend fun observePosterGridScroll(
    state: LazyGridState,
    items: List<Any?>,
    loadMoreThreshold: Int,
    onLoadMore: (String, Int) -> Unit,
    rowKey: String
) {
    // Only the latest scroll position matters, so intermediate values are dropped
    snapshotFlow { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
        .distinctUntilChanged()
        .conflate()
        .collect { lastVisible ->
            if (lastVisible >= items.size - loadMoreThreshold) onLoadMore(rowKey, lastVisible)
        }
}

internal suspend fun AppViewModel.deleteProfileCleanup(
    profileId: String,
    onComplete: () -> Unit
) {
    // The profile list is read before the removal, so the profile's remote key can still be found
    // in this snapshot.
    val strings = repository.profiles.first()
    val wasLast = strings.size == 1
    val remoteKey = wasLast.let { strings.firstOrNull { it.id == profileId }?.profileKey }
    repository.updateProfileRemoval(profileId)
    if (!remoteKey.isNullOrEmpty()) {
        val token = repository.deviceToken.first()
        if (token != null) {
            // The remote call runs as NonCancellable, so it finishes even if the caller is
            // cancelled after the local removal is done.
            withContext(NonCancellable) {
                removeProfileRemote(token, remoteKey)
            }
        }
    }
    // Switches to the main dispatcher so onComplete can touch UI state.
    withContext(Dispatchers.Main) {
        onComplete()
    }
}

internal suspend fun focusReviewCard(
    reviews: List<ReviewEntry>,
    state: LazyGridState,
    requester: FocusRequester,
    reviewModels: List<ReviewItemModel>,
    targetIdx: Int
) {
    // Aims three cards before the target and stops at zero. A target of 5 gives 2, and a target of
    // 1 gives 0.
    val row = (targetIdx - 3).let { if (it < 0) 0 else it }
    focusCard(reviews, state, requester, reviewModels, row)
}

internal suspend fun focusTakeoverBook(
    state: LazyListState,
    requester: TakeoverFocusBook,
    strings: List<EpisodeEntry>,
    episodeRows: List<TakeoverRow>,
    targetIdx: Int
) {
    // If the target is the book's entry index, the list only scrolls there. Any other index goes
    // to episode focusing.
    if (targetIdx == requester.entryIndex) {
        state.animateScrollToItemSoft(targetIdx)
    } else {
        focusEpisode(strings, state, episodeRows, targetIdx)
    }
}
