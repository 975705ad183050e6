/*
 * Renders the takeover's episode column as a vertically spaced LazyColumn bound to the given list
 * state. A columnVisible of 0 wraps the column in ProvideTvPivotOffset and calls this function
 * again with 1. Any nonzero value builds the list directly, so the wrapper is applied at most
 * once. The list content comes from EpisodeColumnContent. It is held in remember, so it is rebuilt
 * only when one of its inputs changes, while the highlighted id is passed on as a state object.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.SeriesPlaybackState
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.components.ProvideTvPivotOffset

/**
 * Variant 0 wraps the episode column in the TV pivot offset; any other variant renders the column itself.
 */
@Composable
internal fun EpisodesComposeContent(
    columnVisible: Int,
    leftListState: LazyListState,
    seasons: List<Int>,
    onSelectSeason: (Int) -> Unit,
    playbackState: SeriesPlaybackState,
    item: LibraryItem,
    episodeVideoId: String?,
    returnToEpisodeList: Boolean,
    seriesEpisodes: List<Video>,
    savedEpisodeVideoId: Long,
    savedEpisodePlaybackId: Long,
    episodeIsWatched: (Video) -> Boolean,
    onEpisodeContinue: (Video) -> Unit,
    book: TakeoverFocusBook,
    onEpisodeHidden: (Video) -> Unit,
    highlightedId: MutableState<String?>,
) {
    when (columnVisible) {
        0 -> {
            ProvideTvPivotOffset(FOCUS_RING_ROOM) {
                // Apart from columnVisible, every argument is passed on unchanged. The fixed value
                // 1 sends the nested call to the else branch, which ends the recursion after one
                // level.
                EpisodesComposeContent(
                    1,
                    leftListState,
                    seasons,
                    onSelectSeason,
                    playbackState,
                    item,
                    episodeVideoId,
                    returnToEpisodeList,
                    seriesEpisodes,
                    savedEpisodeVideoId,
                    savedEpisodePlaybackId,
                    episodeIsWatched,
                    onEpisodeContinue,
                    book,
                    onEpisodeHidden,
                    highlightedId,
                )
            }
        }
        else -> {
            // The top padding uses the same FOCUS_RING_ROOM value that the 0 branch gives the
            // pivot offset provider. The bottom padding uses CONTENT_INSET_TOP.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = leftListState,
                contentPadding = PaddingValues(top = FOCUS_RING_ROOM, bottom = CONTENT_INSET_TOP),
                verticalArrangement = Arrangement.spacedBy(EPISODE_ROW_GAP),
                // The highlighted id is read through its state, so it is not a key.
                content = remember(
                    seasons,
                    onSelectSeason,
                    playbackState,
                    item,
                    episodeVideoId,
                    returnToEpisodeList,
                    seriesEpisodes,
                    savedEpisodeVideoId,
                    savedEpisodePlaybackId,
                    episodeIsWatched,
                    onEpisodeContinue,
                    book,
                    onEpisodeHidden,
                ) {
                    // The value built here becomes the list's content. It takes every input of
                    // this function except columnVisible and the list state, which the LazyColumn
                    // itself uses. remember compares its keys with equals, so a new instance of
                    // any key, such as a fresh lambda, builds this again.
                    EpisodeColumnContent(
                        seasons,
                        onSelectSeason,
                        playbackState,
                        item,
                        episodeVideoId,
                        returnToEpisodeList,
                        seriesEpisodes,
                        savedEpisodeVideoId,
                        savedEpisodePlaybackId,
                        episodeIsWatched,
                        onEpisodeContinue,
                        book,
                        onEpisodeHidden,
                        highlightedId,
                    )
                },
            )
        }
    }
}
