/*
 * Runs when a season is chosen. It reports the season, then picks an anchor episode: the next-up
 * one, or else the season's first episode, or else the top of the list. It stores that anchor as
 * the focus book's entry index, which EpisodeFocusAction reads later. It updates the highlighted
 * season only when it changes, and scrolls the episode list to the anchor.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.util.seasonNextUpIndex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SeasonSelectAction(
    private val onSelectSeason: (Int) -> Unit,
    private val season: Int,
    private val allEpisodes: List<Video>,
    private val currentVideo: Video?,
    private val isWatched: (Video) -> Boolean,
    private val book: TakeoverFocusBook,
    private val highlightedSeason: MutableState<Int?>,
    private val onSeasonHighlighted: (Int) -> Unit,
    private val scope: CoroutineScope,
    private val episodeListState: LazyListState,
) : Function0<Unit> {
    override fun invoke() {
        onSelectSeason(season)
        val nextIdx = seasonNextUpIndex(allEpisodes, season, currentVideo, isWatched)
        // Without a next-up episode, fall back to the season's first episode, or the top of the list.
        val anchorIdx = nextIdx ?: allEpisodes.indexOfFirst { video ->
            video.season == season
        }.coerceAtLeast(minimumValue = 0)
        // Example: with season 1 at indices 0–9 and season 2 at 10–19, choosing season 2 with no
        // next-up episode stores 10. A season with no episodes stores 0.
        book.entryIndex = anchorIdx
        // The highlight state and its callback are touched only when the season really changes, so
        // choosing the already highlighted season does not fire onSeasonHighlighted again.
        if (highlightedSeason.value == null || season != highlightedSeason.value) {
            highlightedSeason.value = season
            onSeasonHighlighted(season)
        }
        // scrollToItem is a suspend function, so it runs in a launched coroutine and the click
        // handler returns at once.
        scope.launch {
            episodeListState.scrollToItem(anchorIdx)
        }
    }
}
