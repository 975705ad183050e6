/*
 * A suspendable action that reads the focus book's entry index when it runs and passes it to
 * focusEpisode, along with the full episode list, its scroll state and the per-episode focus
 * requesters.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.stremio.Video
import kotlinx.coroutines.CoroutineScope

/**
 * Moves focus to the episode the focus book remembers as the entry point.
 */
internal class EpisodeFocusAction(
    private val book: TakeoverFocusBook,
    private val allEpisodes: List<Video>,
    private val episodeListState: LazyListState,
    private val episodeRequesters: List<FocusRequester>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The index is read only when the coroutine runs, so it picks up whatever
        // SeasonSelectAction or other code last stored in the book.
        val idx = book.entryIndex
        focusEpisode(allEpisodes, episodeListState, episodeRequesters, idx)
    }
}
