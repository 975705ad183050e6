/*
 * Holds every argument of an EpisodesRow call so that the composer can run that row again later as
 * a (GapComposer, Int) function. When invoked, it passes the stored episodes, video, click and
 * focus callbacks, the three focus requesters, the list state, the texts, the index, the watched
 * flag and the selection, together with the composer it receives, to EpisodesRow, which draws the
 * row.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.stremio.Video

/**
 * Every field is fixed at construction, so each run through this object sees the inputs captured
 * when it was built. Drawing the row with new episodes, callbacks or selection takes a new
 * instance. Other code and the composer hold this object as a plain function value, so the class
 * is used only through invoke.
 */
class EpisodeRowsLambda5(
    private val episodes: List<*>,
    private val video: Video,
    private val onEpisodeClick: (Any?) -> Unit,
    private val onEpisodeFocus: (Any?) -> Unit,
    private val onSeasonClick: (Any?) -> Unit,
    private val onSeasonFocus: (Any?) -> Unit,
    private val firstFocusRequester: FocusRequester,
    private val focusRequester: FocusRequester,
    private val listState: LazyListState,
    private val title: String,
    private val index: Int,
    private val isWatched: Boolean,
    private val subtitle: String,
    private val lastFocusRequester: FocusRequester,
    private val selectedIndex: Int?,
    changed: Int,
    private val classId: Int
) : (GapComposer, Int) -> Unit {
    /**
     * Produces no return value. The row's output is written into the composer passed in, so this
     * must run inside a composition that uses that same composer.
     */
    override fun invoke(composer: GapComposer, flags: Int) {
        // Both variants recompose the row with the same fixed change flags
        when (classId) {
            // A classId of 0 takes this branch. Every other value, negative ones included, falls
            // through to else.
            0 -> EpisodesRow(
                episodes = episodes,
                video = video,
                onEpisodeClick = onEpisodeClick,
                onEpisodeFocus = onEpisodeFocus,
                onSeasonClick = onSeasonClick,
                onSeasonFocus = onSeasonFocus,
                firstFocusRequester = firstFocusRequester,
                focusRequester = focusRequester,
                listState = listState,
                title = title,
                index = index,
                isWatched = isWatched,
                subtitle = subtitle,
                lastFocusRequester = lastFocusRequester,
                selectedIndex = selectedIndex,
                composer = composer,
                changed = Stack.updateChangedFlags(14158849)
            )
            else -> EpisodesRow(
                episodes = episodes,
                video = video,
                onEpisodeClick = onEpisodeClick,
                onEpisodeFocus = onEpisodeFocus,
                onSeasonClick = onSeasonClick,
                onSeasonFocus = onSeasonFocus,
                firstFocusRequester = firstFocusRequester,
                focusRequester = focusRequester,
                listState = listState,
                title = title,
                index = index,
                isWatched = isWatched,
                subtitle = subtitle,
                lastFocusRequester = lastFocusRequester,
                selectedIndex = selectedIndex,
                composer = composer,
                changed = Stack.updateChangedFlags(14158849)
            )
        }
    }
}
