/*
 * Stores one EpisodeRow_owtK_Bk call's arguments, including its click, long-click and focus
 * callbacks, so invoke can repeat that call with any composer it is given. Invoke reads only the
 * captured values.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.stremio.Video
import kotlin.Function2

class EpisodesTakeoverContentLambda17(
    val video: Video,
    val subtitle: String,
    val isSelected: Boolean,
    val progress: Float,
    val isFocused: Boolean,
    val focusRequester: FocusRequester,
    val isPlaying: Boolean,
    val isFuture: Boolean,
    val color1: Long,
    val color2: Long,
    val onClick: () -> Unit,
    val onLongClick: () -> Unit,
    val onFocus: () -> Unit,
    changed: Int,
) : Function2<GapComposer?, Int, Unit> {
  public override fun invoke(composer: GapComposer?, flags: Int) {
    // Arguments are passed in constructor order, followed by the composer. The flag word comes
    // from updateChangedFlags applied to a fixed constant.
    EpisodesTakeoverContentKt.EpisodeRow_owtK_Bk(
      video,
      subtitle,
      isSelected,
      progress,
      isFocused,
      focusRequester,
      isPlaying,
      isFuture,
      color1,
      color2,
      onClick,
      onLongClick,
      onFocus,
      composer,
      Stack.updateChangedFlags(1),
    )
  }
}
