/*
 * Renders one season row of a lazy list for a given index: the invoke operator looks the season
 * number up in items, counts its aired episodes, works out whether it is highlighted and fully
 * watched, and passes the results to SeasonRow. Selecting a row goes through an
 * EpisodesTakeoverContentSeasonAction built from the shared episode list, current video, focus
 * book, coroutine scope and episode list state, and long press is wrapped in a
 * SeasonsRowLongPressAction. Both actions are remembered, so SeasonRow keeps the same instances
 * across recompositions while their keys are unchanged.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.core.math.MathUtils
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.components.SeasonsRowLongPressAction
import app.selvivia.androidtv.ui.util.airedEpisodeCount
import kotlinx.coroutines.CoroutineScope

/**
 * Builds each season-bucket row in the LazyColumn. Captures
 * takeover state + callbacks for the row's actions.
 */
internal class SeasonItemContent(
    private val items: List<Int>,
    private val allEpisodes: List<Video>,
    private val highlightedSeason: MutableState<Int?>,
    private val libraryItem: LibraryItem?,
    private val seasonRequesters: List<FocusRequester>,
    private val seasons: List<Int>,
    private val onSelectSeason: (Int) -> Unit,
    private val currentVideo: Video?,
    private val isWatched: (Video) -> Boolean,
    private val book: TakeoverFocusBook,
    private val onSeasonHighlighted: (Int) -> Unit,
    private val scope: CoroutineScope,
    private val episodeListState: LazyListState,
    private val onSeasonLongPress: ((Int) -> Unit)?,
    private val rowFocusFill: Color,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // items holds season numbers, and seasonRequesters is read with the same index, so both
        // lists must cover every index the list asks for.
        val season = items[index]
        val aired = airedEpisodeCount(season, allEpisodes)
        val seasonLabel = seasonLabel(season)
        // A null highlight leaves every row unhighlighted; otherwise only the row whose season
        // number equals the stored value is highlighted.
        val isHighlighted = highlightedSeason.value?.let { season == it } ?: false
        val fullyWatched = MathUtils.isSeasonFullyWatched(libraryItem, season, allEpisodes)
        // aired is passed twice, once to pick the plural form and once as the format argument, so
        // in English 1 gives the singular text while 0 or 3 give the plural one.
        val episodeCountText = pluralStringResource(
            R.plurals.details_pane_episode_count,
            aired,
            aired,
        )
        val focusRequester = seasonRequesters[index]
        val isFirst = index == 0
        // The last row is judged against the last index of seasons rather than of items.
        val isLast = index == seasons.lastIndex
        // highlightedSeason goes into the action but is not a key, because the same MutableState
        // object is shared; the action is rebuilt only when a listed input changes, such as a new
        // allEpisodes list or a different currentVideo.
        val selectAction = remember(
            onSelectSeason,
            season,
            allEpisodes,
            currentVideo,
            isWatched,
            book,
            onSeasonHighlighted,
            scope,
            episodeListState,
        ) {
            EpisodesTakeoverContentSeasonAction(
                onSelectSeason = onSelectSeason,
                season = season,
                allEpisodes = allEpisodes,
                currentVideo = currentVideo,
                isWatched = isWatched,
                book = book,
                highlightedSeason = highlightedSeason,
                onSeasonHighlighted = onSeasonHighlighted,
                scope = scope,
                episodeListState = episodeListState,
            )
        }
        // Keyed on the callback and season only; a null onSeasonLongPress still produces an action
        // object that is handed to the row.
        val longPressAction = remember(onSeasonLongPress, season) {
            SeasonsRowLongPressAction(onSeasonLongPress, season)
        }
        SeasonRow(
            seasonLabel = seasonLabel,
            isHighlighted = isHighlighted,
            isFullyWatched = fullyWatched,
            episodeCountLabel = episodeCountText,
            focusRequester = focusRequester,
            isFirst = isFirst,
            isLast = isLast,
            onSelectSeason = selectAction,
            onLongPressSeason = longPressAction,
            rowFocusFill = rowFocusFill,
        )
    }
}
