/*
 * Supplies the LazyColumn content for the episode list. It adds one EpisodeTakeoverCard per
 * episode through itemsIndexed. Each card gets its index and episode, and every value held by this
 * class is passed through unchanged. The cards share the focus book, requesters, scroll state and
 * coroutine scope, so a card can move focus and scroll the list itself.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.Video
import kotlinx.coroutines.CoroutineScope

internal class EpisodesLazyContent(
    private val episodes: List<Video>,
    private val episodeEntries: List<Any?>,
    private val highlightedId: MutableState<String?>,
    private val syncItem: LibraryItem?,
    private val episodeRequesters: List<FocusRequester>,
    private val episodeBringIntoView: (Int) -> Unit,
    private val currentVideo: Video?,
    private val isWatched: (Video) -> Boolean,
    private val book: TakeoverFocusBook,
    private val scrollEpisodeTo: (Int) -> Unit?,
    private val scope: CoroutineScope,
    private val episodeListState: LazyListState,
    private val setEpisodeBringIntoView: (Int) -> Unit,
    private val dpadKeyRepeatPassMs: Long,
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        LazyColumn.itemsIndexed(
            episodes,
            key = { _, episode -> episode.id },
        ) { index, episode ->
            EpisodeTakeoverCard(
                index,
                episode,
                episodes,
                episodeEntries,
                highlightedId,
                syncItem,
                episodeRequesters,
                episodeBringIntoView,
                currentVideo,
                isWatched,
                book,
                scrollEpisodeTo,
                scope,
                episodeListState,
                setEpisodeBringIntoView,
                dpadKeyRepeatPassMs,
            )
        }
    }
}
