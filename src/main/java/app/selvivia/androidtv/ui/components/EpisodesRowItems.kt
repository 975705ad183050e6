package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import app.selvivia.androidtv.domain.stremio.Video

/**
 * Per-item content for the episode rail LazyRow.
 *
 * Builds the episodeFocusRequester modifier on the fly (if this item owns the
 * lastFocusedIndex), hands the target focus requester to the item at initialItemIndex,
 * paints an [EpisodeCard], and threads:
 *   - onClick → onSelectEpisode
 *   - onFocused → update lastFocusedIndex + onEpisodeFocused + season via onSeasonChanged
 *   - onLongClick → onEpisodeLongPress
 */
@Composable
fun LazyItemScope.EpisodesRowItems(
    index: Int,
    items: List<Video>,
    episodes: List<Video>,
    lastFocusedIndex: MutableState<Int>,
    episodeFocusRequester: FocusRequester?,
    selectedEpisode: Video?,
    initialItemIndex: Int,
    selectedEpisodeFocusRequester: FocusRequester?,
    onSelectEpisode: (Video) -> Unit,
    onEpisodeFocused: (Video) -> Unit,
    seasonFocusRequester: FocusRequester?,
    onSeasonChanged: (Int) -> Unit,
    blurUnwatchedThumbnails: Boolean,
    onEpisodeLongPress: (Video) -> Unit,
    seriesId: String,
    seriesBackground: String?,
) {
    val video = items[index]
    // Keyed on callback and video so recomposition reuses the same action instance.
    val onClick = remember(onSelectEpisode, video) { EpisodeSelectAction(onSelectEpisode, video) }
    val onFocused = remember(onEpisodeFocused, index, video, onSeasonChanged) {
        EpisodeFocusAction(index, onEpisodeFocused, video, lastFocusedIndex, onSeasonChanged)
    }
    val onLongClick = remember(onEpisodeLongPress, video) { EpisodeSelectAction(onEpisodeLongPress, video) }
    // Selection needs a non-null id, so two null ids never count as selected.
    EpisodeCard(
        video,
        selectedEpisode?.id != null && selectedEpisode.id == video.id,
        onClick,
        Modifier.then(
            if (index == lastFocusedIndex.value.coercedAt(episodes.lastIndex)) {
                // Only the card at the clamped last-focused index carries this requester, so
                // restoring focus reaches a single card.
                episodeFocusRequester?.let { Modifier.focusRequester(it) } ?: Modifier
            } else {
                Modifier
            },
        ),
        seriesId,
        if (index == initialItemIndex) selectedEpisodeFocusRequester else null,
        seasonFocusRequester,
        onFocused,
        onLongClick,
        blurUnwatchedThumbnails,
        seriesBackground,
    )
}

/**
 * Clamps into 0..maxIndex, e.g. 7 with maxIndex 4 gives 4. With an empty episodes list maxIndex is
 * -1 and coerceIn throws.
 */
private fun Int.coercedAt(maxIndex: Int): Int = coerceIn(0, maxIndex)
