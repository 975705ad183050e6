/*
 * Renders one episode row of a lazy list for a given index: the invoke operator, an extension on
 * LazyItemScope, looks the episode up in items, derives its watched, blur and resume-progress
 * state from the injected series and library data, and hands all of it to EpisodeRow. The
 * constructor captures everything the rows share, so one instance can serve every index. Callbacks
 * are wrapped in remembered action objects keyed on the callback and the episode, so EpisodeRow
 * receives the same instances across recompositions until those inputs change.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.SeriesPlaybackState
import app.selvivia.androidtv.domain.model.SeriesState
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.components.EpisodesRowAction
import app.selvivia.androidtv.ui.components.EpisodesRowHighlightAction

/**
 * Builds each episode row in the LazyColumn. Captures takeover
 * state + callbacks for the row's actions.
 */
internal class EpisodeItemContent(
    private val items: List<Video>,
    private val isWatched: (Video) -> Boolean,
    private val seriesState: SeriesPlaybackState?,
    private val libraryItem: LibraryItem?,
    private val fallbackArt: String?,
    private val blurUnwatched: Boolean,
    private val episodeRequesters: List<FocusRequester>,
    private val allEpisodes: List<Video>,
    private val rowRestingFill: Color,
    private val rowFocusFill: Color,
    private val onPlayEpisode: (Video) -> Unit,
    private val onEpisodeLongPress: ((Video) -> Unit)?,
    private val book: TakeoverFocusBook,
    private val onSeasonHighlighted: (Int) -> Unit,
    private val highlightedSeason: MutableState<Int?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val ep = items[index]
        val watched = isWatched(ep)
        // A null libraryItem counts as not current, so no progress is shown for any row.
        val isCurrent = libraryItem?.isCurrentVideo(ep) == true
        // Resume progress is only shown on the episode currently in progress.
        val progressFraction = if (
            seriesState?.state == SeriesState.IN_PROGRESS && isCurrent
        ) {
            // With a duration of 2400 and a resume position of 600 the fraction is 0.25; a null or
            // zero duration yields 0f instead of dividing by zero, and a missing position counts
            // as 0.
            val dur = seriesState?.duration
            val pos = seriesState?.resumePositionSec ?: 0L
            if (dur != null && dur > 0L) (pos.toFloat() / dur.toFloat()) else 0f
        } else 0f
        // Blur needs both the setting on and the episode unwatched, so watched thumbnails stay
        // sharp.
        val shouldBlurThumb = blurUnwatched && !watched
        // episodeRequesters is read with the same index as items, so it must hold at least as many
        // entries or this lookup throws.
        val focusRequester = episodeRequesters[index]
        val isFirst = index == 0
        // The last row is judged against the last index of allEpisodes rather than of items.
        val isLast = index == allEpisodes.lastIndex
        val playAction = remember(onPlayEpisode, ep) {
            EpisodesRowAction(onPlayEpisode, ep)
        }
        val longPressAction = remember(onEpisodeLongPress, ep) {
            EpisodesRowAction(onEpisodeLongPress, ep)
        }
        // highlightedSeason is passed as the MutableState object itself, not its value, so it is
        // left out of the keys; later highlight changes reach the action through that shared
        // object without rebuilding it.
        val focusAction = remember(book, index, ep, onSeasonHighlighted) {
            EpisodesRowHighlightAction(
                book = book,
                index = index,
                episode = ep,
                highlightedSeason = highlightedSeason,
                onSeasonHighlighted = onSeasonHighlighted,
            )
        }
        EpisodeRow(
            episode = ep,
            fallbackArt = fallbackArt,
            isWatched = watched,
            progressFraction = progressFraction,
            blurUnwatched = shouldBlurThumb,
            focusRequester = focusRequester,
            isFirst = isFirst,
            isLast = isLast,
            rowRestingFill = rowRestingFill,
            rowFocusFill = rowFocusFill,
            onPlayEpisode = playAction,
            onEpisodeLongPress = longPressAction,
            onRowFocused = focusAction,
        )
    }
}
