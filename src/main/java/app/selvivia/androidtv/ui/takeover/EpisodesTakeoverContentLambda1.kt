/*
 * Stores every argument of one EpisodesTakeoverContent_9kxisj0 call so the same call can be run
 * again: the constructor captures the values, and invoke, given a composer, forwards them all.
 * Nothing is changed between calls, so each invoke reads the same captured values.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.stremio.Video
import kotlin.Function2

class EpisodesTakeoverContentLambda1(
    val title: String,
    val subtitle: String,
    val overview: String,
    val episodes: List<Video>,
    val seasons: List<Int>,
    val item: LibraryItem,
    val isWatched: Boolean,
    val landing: EpisodesLanding,
    val focus: TakeoverEntryFocus,
    val onEpisodeClick: (Video) -> Unit,
    val onSeasonClick: (Int) -> Unit,
    val onPlayClick: (Any?) -> Unit,
    val onBackClick: (Any?) -> Unit,
    val onFocusChange: (Boolean) -> Unit,
    val color1: Long,
    val color2: Long,
    val modifier: Modifier,
    changed: Int,
    val changed1: Int,
) : Function2<GapComposer?, Int, Unit> {
  public override fun invoke(composer: GapComposer?, flags: Int) {
    // Arguments go out in constructor order, with the composer placed after modifier. The first
    // flag word is computed from a fixed constant through updateChangedFlags, and changed1 is
    // passed on as captured.
    EpisodesTakeoverContentKt.EpisodesTakeoverContent_9kxisj0(
      title,
      subtitle,
      overview,
      episodes,
      seasons,
      item,
      isWatched,
      landing,
      focus,
      onEpisodeClick,
      onSeasonClick,
      onPlayClick,
      onBackClick,
      onFocusChange,
      color1,
      color2,
      modifier,
      composer,
      Stack.updateChangedFlags(134217729),
      changed1,
    )
  }
}
