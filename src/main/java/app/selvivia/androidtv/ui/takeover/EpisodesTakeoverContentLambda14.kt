/*
 * Fills a lazy list with one row per episode. Invoke registers items on the
 * LazyListIntervalContent receiver, with no key, a content-type function built by
 * TrackSettingsPaneItemsIndexed, and a ComposableLambdaImpl that draws each row through
 * EpisodesTakeoverContentItemsIndexed. Every row gets the same callbacks, playback state,
 * focusBook and focusState, so the rows share one MutableState holding the focused index or null.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.SeriesPlaybackState
import app.selvivia.androidtv.domain.stremio.Video
import kotlin.Function1

class EpisodesTakeoverContentLambda14(
    val episodes: List<Video>,
    val onEpisodeClick: (Video) -> Unit,
    val playbackState: SeriesPlaybackState?,
    val item: LibraryItem,
    val seriesName: String,
    val isSelected: Boolean,
    val seasons: List<Int>,
    val dimColor: Long,
    val primaryColor: Long,
    val onSeasonClick: (Int) -> Unit,
    val onPlayClick: (Any?) -> Unit,
    val focusBook: TakeoverFocusBook,
    val onFocusChange: (Boolean) -> Unit,
    val focusState: MutableState<Int?>,
) : Function1<LazyListIntervalContent, Unit> {
  public override fun invoke(content: LazyListIntervalContent) {
    // The item count and the row content read the same local list, so an index handed to a row
    // always falls inside it. An empty episodes list registers zero items. The list is passed to
    // the row content twice.
    val list: List<Video> = episodes
    // One lazy item per episode, indexed over the episode list
    content.items(
        list.size,
        null,
        TrackSettingsPaneItemsIndexed(7, list),
        ComposableLambdaImpl(
            2039820996,
            true,
            EpisodesTakeoverContentItemsIndexed(
                list,
                onEpisodeClick,
                playbackState,
                item,
                seriesName,
                isSelected,
                seasons,
                list,
                dimColor,
                primaryColor,
                onSeasonClick,
                onPlayClick,
                focusBook,
                onFocusChange,
                focusState,
            ),
        ),
    )
  }
}
