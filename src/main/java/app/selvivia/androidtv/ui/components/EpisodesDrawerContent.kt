/*
 * Builds the full-screen layer that hosts the episode drawer body. It is an extension on
 * AnimatedVisibilityScope, so it can only be called from inside an AnimatedVisibility content
 * block. The outer box takes fallbackFocusRequester, so focus has somewhere to land inside the
 * drawer even when no chip or episode holds it. The same box handles the Back key. Every other
 * parameter is passed unchanged to EpisodesDrawerBody. Both Back here and up in the body's chip
 * row call the same onDismiss.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import kotlinx.coroutines.CoroutineScope

/**
 * Episode-selection drawer content shown inside the drawer's AnimatedVisibility.
 * Composes the gradient backdrop and the drawer body.
 */
@Composable
internal fun AnimatedVisibilityScope.EpisodesDrawerContent(
    fallbackFocusRequester: FocusRequester,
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
    // focusRequester is placed before focusable so the requester attaches to this box's focus
    // target. Because onPreviewKeyEvent is on the outermost box, Back reaches this handler before
    // any chip or episode card inside. A single handler therefore covers the whole drawer.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(fallbackFocusRequester)
            .focusable()
            // Back closes the drawer
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.Back) {
                    // Consuming Back by returning true keeps the key from also reaching the screen
                    // behind the drawer. Any other key, or a key-up, returns false and passes on.
                    onDismiss()
                    true
                } else {
                    false
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The vertical gradient runs from fully transparent at the top of the box to 85 percent
        // black at the bottom. This leaves the upper area see-through and darkens the lower area
        // behind the text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.85f)
                        )
                    )
                )
        ) {
            // Inside this subtree, components that read LocalNavRailPadding get zero. The body
            // therefore lays out without a navigation-rail offset, while content outside the
            // drawer keeps its own value.
            CompositionLocalProvider(LocalNavRailPadding provides 0.dp) {
                // fallbackFocusRequester is the only parameter kept at this level. All the others,
                // including the shared mutable states, go to the body as they are.
                EpisodesDrawerBody(
                    onDismiss = onDismiss,
                    allEpisodes = allEpisodes,
                    onEpisodeSelect = onEpisodeSelect,
                    focusedEpisode = focusedEpisode,
                    selectedSeason = selectedSeason,
                    selectedSeasonFocusRequester = selectedSeasonFocusRequester,
                    episodeListState = episodeListState,
                    seriesImdbId = seriesImdbId,
                    initialItemIndex = initialItemIndex,
                    blurUnwatched = blurUnwatched,
                    metaPreview = metaPreview,
                    lastFocusedEpisodeFocusRequester = lastFocusedEpisodeFocusRequester,
                    episodePreview = episodePreview,
                    seasons = seasons,
                    videos = videos,
                    seasonStartIndices = seasonStartIndices,
                    chipClickScope = chipClickScope,
                    requestedEpisodeFocusIndex = requestedEpisodeFocusIndex,
                    currentVideoId = currentVideoId
                )
            }
        }
    }
}
