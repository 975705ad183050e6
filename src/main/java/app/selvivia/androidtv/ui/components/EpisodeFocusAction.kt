package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.domain.stremio.Video

/**
 * onFocused action for an episode card:
 *
 *  1. `lastFocusedIndex = index`.
 *  2. `onEpisodeFocused(video)`.
 *  3. `onSeasonChanged(video.season)` — only if the episode carries a season.
 *
 * Remembered by the [EpisodesRowItems] composable against (index, onEpisodeFocused, onSeasonChanged,
 * video).
 */
class EpisodeFocusAction(
    private val index: Int,
    private val onEpisodeFocused: (Video) -> Unit,
    private val video: Video,
    private val lastFocusedIndex: MutableState<Int>,
    private val onSeasonChanged: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Recorded before the callbacks run, so the row can later give its focus requester back to
        // this card.
        lastFocusedIndex.value = index
        onEpisodeFocused(video)
        // Episodes without a season leave the current season untouched.
        video.season?.let(onSeasonChanged)
    }
}
