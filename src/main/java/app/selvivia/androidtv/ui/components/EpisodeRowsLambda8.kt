/*
 * Declares the items of the episode row for a lazy list, one item for each entry in episodes. It
 * bundles the row's inputs, including the focus requesters, callbacks and shared selection state,
 * into an EpisodesRowItemsIndexed. That is wrapped in a ComposableLambdaImpl, which the list calls
 * to draw each item.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.stremio.Video

class EpisodeRowsLambda8(
    private val episodes: List<*>,
    private val video: Video,
    private val firstFocusRequester: FocusRequester,
    private val index: Int,
    private val focusRequester: FocusRequester,
    private val onEpisodeClick: (Any?) -> Unit,
    private val title: String,
    private val lastFocusRequester: FocusRequester,
    private val onEpisodeFocus: (Any?) -> Unit,
    private val onSeasonClick: (Any?) -> Unit,
    private val onSeasonFocus: (Any?) -> Unit,
    private val isWatched: Boolean,
    private val subtitle: String,
    private val selectedState: MutableState<Any?>
) : (LazyListIntervalContent) -> Unit {
    override fun invoke(
        scope: LazyListIntervalContent
    ) {
        // The count is read each time the builder runs, so an empty list gives a row with no
        // items.
        val size = episodes.size
        val contentType = SeasonsRowItemsDefault(4, episodes)
        val itemContent = EpisodesRowItemsIndexed(
            episodes,
            video,
            episodes,
            firstFocusRequester,
            index,
            focusRequester,
            onEpisodeClick,
            title,
            lastFocusRequester,
            onEpisodeFocus,
            onSeasonClick,
            onSeasonFocus,
            isWatched,
            subtitle,
            selectedState
        )
        // With a null key, items are identified by position. Any state remembered for an item
        // stays with its index, not with the episode at that index.
        scope.items(
            count = size,
            key = null,
            contentType = contentType,
            itemContent = ComposableLambdaImpl(2039820996, true, itemContent)
        )
    }
}
