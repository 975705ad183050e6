/*
 * Lays out the episodes in a LazyRow whose scroll state can come from the caller. One card is made
 * the entry point for focusRequester, Up is wired to the caller's target, and Left from the first
 * card is wired to the exit target. Each card reports focus through onEpisodeFocused, and a click
 * calls onEpisodeSelected before onEpisodeClick. Watched state for blurring comes from
 * LocalLibraryItems, looked up by metaId.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.utils.formatEpisodeCode
import coil.compose.AsyncImage

/**
 * The details page's episode rail: every episode of every season in one row, each a thumbnail
 * card with its code and title. Focus enters at [initialIndex] through [focusRequester]; Up goes
 * to [upFocusRequester]. Thumbnails of episodes not yet watched (from the library item of
 * [metaId]) are blurred when [blurUnwatched] is set.
 */
@Composable
fun EpisodesRow(
    episodes: List<Video>,
    selectedEpisode: Video?,
    onEpisodeClick: (Video) -> Unit,
    onEpisodeFocused: (Video) -> Unit,
    onEpisodeLongClick: (Video) -> Unit,
    onEpisodeSelected: (Video) -> Unit,
    upFocusRequester: FocusRequester?,
    exitFocusRequester: FocusRequester?,
    listState: LazyListState = rememberLazyListState(),
    metaId: String?,
    initialIndex: Int,
    blurUnwatched: Boolean,
    fallbackThumbnail: String?,
    focusRequester: FocusRequester,
    scrollTargetIndex: Int?,
) {
    // With no metaId or no library entry for it, libraryItem is null, and every episode counts as
    // unwatched for blurring.
    val libraryItem = metaId?.let { LocalLibraryItems.current[it] }
    LazyRow(
        state = listState,
        contentPadding = PaddingValues(horizontal = 40.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Episodes without an id fall back to a key built from their position, so they keep their
        // identity only while their index stays the same.
        itemsIndexed(episodes, key = { index, video -> video.id ?: "episode-$index" }) { index, video ->
            val entry = index == (scrollTargetIndex ?: initialIndex).coerceIn(0, (episodes.size - 1).coerceAtLeast(0))
            // The entry card is scrollTargetIndex when set, else initialIndex, clamped into range.
            // With 10 episodes, 14 becomes 9 and -1 becomes 0; with no episodes the range is 0..0.
            // Only that card carries focusRequester, and the requester attaches only once the
            // LazyRow has composed that card.
            Surface(
                onClick = {
                    onEpisodeSelected(video)
                    onEpisodeClick(video)
                },
                onLongClick = { onEpisodeLongClick(video) },
                modifier = Modifier.width(260.dp)
                    .then(if (entry) Modifier.focusRequester(focusRequester) else Modifier)
                    .focusProperties {
                        // Up from any card goes to the caller's target. Left is overridden only on
                        // the first card, so moving left inside the row works as usual.
                        if (upFocusRequester != null) up = upFocusRequester
                        if (exitFocusRequester != null && index == 0) left = exitFocusRequester
                    }
                    .onFocusChanged { if (it.isFocused) onEpisodeFocused(video) },
            ) {
                Column {
                    // A thumbnail is left clear only when the library item positively reports the
                    // episode as watched; both false and null keep the blur.
                    val hidden = blurUnwatched && libraryItem?.isVideoWatched(video) != true
                    Box(Modifier.fillMaxWidth().height(146.dp)) {
                        AsyncImage(
                            model = video.thumbnail ?: fallbackThumbnail,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxWidth().height(146.dp)
                                .then(if (hidden) Modifier.blur(16.dp) else Modifier),
                        )
                    }
                    // Blank parts are dropped before joining, so an episode with no title shows
                    // just its code, and one with no code shows just its title.
                    val code = formatEpisodeCode(video.season, video.episode, video.seasonRelativeEpisode)
                    // The selected episode is drawn in the primary colour when its id matches. An
                    // episode without an id is never marked.
                    Text(
                        text = listOf(code, video.title.orEmpty()).filter { it.isNotBlank() }.joinToString(" "),
                        modifier = Modifier.padding(8.dp),
                        color = if (video.id != null && video.id == selectedEpisode?.id) MaterialTheme.colorScheme.primary else Color.White,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
