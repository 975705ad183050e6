/*
 * Lays out the drawer body as a vertical stack: an up-arrow hint, the seasons chip row, the
 * episode rail and, when present, a preview of the focused episode. The chip row and the rail
 * share three pieces of state: selectedSeason, requestedEpisodeFocusIndex and episodeListState. A
 * chip click writes the season and its start index, then launches a scroll on chipClickScope.
 * Focusing an episode writes its season back, so the chip follows the rail. Pressing up inside the
 * chip row is consumed and calls onDismiss. Pressing down moves focus back to the last focused
 * episode.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.tv.material3.Icon
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun EpisodesDrawerBody(
    onDismiss: () -> Unit,
    allEpisodes: List<Video>,
    onEpisodeSelect: (Video) -> Unit,
    focusedEpisode: MutableState<String?>,
    selectedSeason: MutableState<Int?>,
    selectedSeasonFocusRequester: FocusRequester,
    episodeListState: LazyListState,
    seriesImdbId: String,
    initialItemIndex: Int,
    blurUnwatched: Boolean,
    metaPreview: MetaPreview?,
    lastFocusedEpisodeFocusRequester: FocusRequester,
    episodePreview: MetaPreview?,
    seasons: List<Int>,
    videos: List<Video>,
    seasonStartIndices: Map<Int, Int>,
    chipClickScope: CoroutineScope,
    requestedEpisodeFocusIndex: MutableState<Int?>,
    currentVideoId: String
) {
    // The 125 dp top padding pushes the whole body down from the top of the drawer.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 125.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This arrow is only a visual hint that pressing up closes the drawer. It is drawn in the
        // player white from LocalPlayerWhite.
        Icon(
            imageVector = Icons.Default.KeyboardArrowUp,
            contentDescription = stringResource(R.string.details_close_cast_crew),
            modifier = Modifier.size(28.dp).align(Alignment.CenterHorizontally),
            tint = LocalPlayerWhite.current
        )
        Spacer(modifier = Modifier.height(8.dp))
        // onPreviewKeyEvent runs before the focused chip sees the key, so up is caught here for
        // any chip in the row.
        Box(
            // Pressing up from the seasons row closes the drawer
            modifier = Modifier.onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
                    // Returning true consumes the key, so focus does not also try to move up out
                    // of the row. Every other key or event type returns false and reaches the
                    // chips unchanged.
                    onDismiss()
                    true
                } else {
                    false
                }
            },
            contentAlignment = Alignment.TopStart
        ) {
            // The built seasons row: a chip click picks the season and scrolls its first episode in.
            SeasonsRow(
                seasons = seasons,
                selectedSeason = selectedSeason.value,
                onSelectSeason = { season ->
                    selectedSeason.value = season
                    requestedEpisodeFocusIndex.value = seasonStartIndices[season]
                    chipClickScope.launch {
                        // If the season has no start index, the request index becomes null and the
                        // scroll falls back to item 0. For example, with starts {1: 0, 2: 10},
                        // picking season 2 sets the request to 10 and scrolls to item 10. The
                        // scroll runs in chipClickScope rather than a composition scope, so it can
                        // be launched from a click callback.
                        scrollEpisodeList(episodeListState, seasonStartIndices[season] ?: 0)
                    }
                },
                onFocusDown = { runCatching { lastFocusedEpisodeFocusRequester.requestFocus() } },
                focusRequester = selectedSeasonFocusRequester,
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // find returns the first episode whose id matches currentVideoId. It returns null when
        // none matches, and then no episode is passed as selected. The rail gets allEpisodes, not
        // videos. An episode with no season leaves the chip unchanged when focused, because of the
        // let on season.
        val currentPlayingEpisode = allEpisodes.find { it.id == currentVideoId }
        // selectedSeason is null here, so the row lists every season's episodes in one list.
        // onSeasonReveal keeps the chip in step as focus crosses season boundaries.
        // requestedFocusIndex is read from state, so a chip click recomposes the row toward that
        // season's first episode.
        // The built episode rail; focus crossing into another season keeps the chip in step.
        EpisodesRow(
            episodes = allEpisodes,
            selectedEpisode = currentPlayingEpisode,
            onEpisodeClick = { episode -> onEpisodeSelect(episode) },
            onEpisodeFocused = { episode ->
                focusedEpisode.value = episode.id
                episode.season?.let { selectedSeason.value = it }
            },
            onEpisodeLongClick = { },
            onEpisodeSelected = { },
            upFocusRequester = selectedSeasonFocusRequester,
            exitFocusRequester = null,
            listState = episodeListState,
            metaId = seriesImdbId,
            initialIndex = initialItemIndex,
            blurUnwatched = blurUnwatched,
            fallbackThumbnail = metaPreview?.background,
            focusRequester = lastFocusedEpisodeFocusRequester,
            scrollTargetIndex = requestedEpisodeFocusIndex.value,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Full episode preview (hero-style) shown directly below the episode row
        if (episodePreview != null) {
            // Gives the non-null preview a short local name for the two hero calls below.
            val ep = episodePreview
            Row(
                modifier = Modifier.padding(horizontal = 32.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The logo and the content block sit side by side, 24 dp apart, and are aligned to
                // the top.
                DetailHeroLogo(preview = ep)
                Spacer(modifier = Modifier.width(24.dp))
                // Up to four description lines are shown, with the cast hidden, which keeps the
                // preview compact under the rail.
                DetailHeroContentBlock(preview = ep, descriptionLines = 4, showCast = false)
            }
        }
        // This trailing spacer keeps a 24 dp gap below the preview. The gap is still there when no
        // preview is shown.
        Spacer(modifier = Modifier.height(24.dp))
    }
}
