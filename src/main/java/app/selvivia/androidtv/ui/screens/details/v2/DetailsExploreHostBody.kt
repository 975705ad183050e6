package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.domain.stremio.StreamBehaviorHints
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.components.ageFilteredEmptyText
import app.selvivia.androidtv.ui.components.rememberAgeFiltered
import app.selvivia.androidtv.ui.components.rememberRateGatedHero
import app.selvivia.androidtv.ui.screens.details.DetailsStreamsState
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.StreamsTarget
import app.selvivia.androidtv.ui.takeover.CastTakeoverContent
import app.selvivia.androidtv.ui.takeover.EpisodesTakeoverContent
import app.selvivia.androidtv.ui.takeover.ReviewsTakeoverContent
import app.selvivia.androidtv.ui.takeover.SimilarTakeoverContent
import app.selvivia.androidtv.ui.takeover.StreamsTakeoverContent
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.ui.takeover.resolveEpisodesLanding

import coil.decode.DecodeUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws the takeover body for one explore mode; modes not matched below draw nothing. Every
 * takeover gets the shared entry focus and a null primaryActionRequester.
 */
@Composable
fun DetailsExploreHostBody(
    mode: DetailsExploreMode,
    state: DetailsUiState,
    episodeVideo: Video?,
    fallbackVideo: Video?,
    nextVideo: Video?,
    preview: MetaPreview?,
    libraryItem: LibraryItem?,
    episodesFlag: Boolean,
    focus: TakeoverEntryFocus,
    onEpisodeClick: (Video) -> Unit,
    model: DetailsViewModel,
    onCreditsSeasonClick: (Int) -> Unit,
    selectedSeason: Int?,
    syncSettings: ProviderSyncSettings,
    onSimilarPick: (MetaPreview, String, String?) -> Unit,
    similarPrefix: String,
    similarSubtitle: String,
    streamsState: DetailsStreamsState?,
    scope: CoroutineScope,
    onStreamPick: suspend (StreamsTarget, Stream) -> Unit,
    reviewsTitle: String,
    reviewsEnabled: Boolean,
    episodeFocusState: MutableState<Video?>,
    episodeSelectionState: MutableState<Set<String>>,
    libraryItemsById: Map<String, LibraryItem>,
    streamLandingState: MutableState<String?>,
    reviewsState: MutableState<Boolean>,
) {
    when (mode) {
        DetailsExploreMode.Episodes -> {
            // Recomputed only when the episode list or one of the three candidate videos changes.
            // The requested episode falls back to fallbackVideo when episodeVideo is null.
            val landing = remember(state.allEpisodes, episodeVideo, fallbackVideo, nextVideo) {
                resolveEpisodesLanding(
                    allEpisodes = state.allEpisodes,
                    requestedEpisode = episodeVideo ?: fallbackVideo,
                    nextEpisode = nextVideo
                )
            }
            EpisodesTakeoverContent(
                logo = preview?.logo,
                title = preview?.name.orEmpty(),
                background = preview?.background,
                seasons = state.seasons,
                allEpisodes = state.allEpisodes,
                libraryItem = libraryItem,
                pickerEnabled = episodesFlag,
                landing = landing,
                entryFocus = focus,
                onEpisodeClick = onEpisodeClick,
                onTakenOver = { episodeFocusState.value = it },
                onSelectionChange = { episodeSelectionState.value = it },
                onSeasonSelected = { model.onSeasonSelected(it) },
                onEpisodeFocused = { model.onEpisodeFocused(it) },
                backgroundColor = Color.Transparent,
                scrimColor = Color.Transparent,
                primaryActionRequester = null,
            )
        }
        DetailsExploreMode.Credits -> {
            var loadedSeason: Int?
            loadedSeason = state.loadedCreditsSeason
            // A non-null loaded season switches to the season-scoped cast and crew; otherwise the
            // title-wide lists from meta are used. A null source in either case gives an empty
            // list, not an error.
            val season = loadedSeason != null
            CastTakeoverContent(
                logo = preview?.logo,
                title = preview?.name.orEmpty(),
                seasons = state.seasons,
                allEpisodes = state.allEpisodes,
                cast = if (season) state.scopedCreditsCast ?: emptyList() else (state.meta?.creditsCast ?: emptyList()),
                crew = if (season) state.scopedCreditsCrew ?: emptyList() else (state.meta?.creditsCrew ?: emptyList()),
                creditsSeason = state.creditsSeason,
                loadedSeason = loadedSeason,
                entryHold = state.creditsEntryHold,
                entryFocus = focus,
                onPersonClick = { model.openPerson(it) },
                onSeasonClick = onCreditsSeasonClick,
                primaryActionRequester = null,
                selectedSeason = selectedSeason,
            )
        }
        DetailsExploreMode.Similar -> {
            // Remembered without keys, so the same key function instance is passed on every
            // recomposition.
            val ageKey = remember {
                { item: MetaPreview -> item.id }
            }
            val list = rememberAgeFiltered(
                state.similarTitles,
                null,
                false,
                false,
                ageKey
            )
            SimilarTakeoverContent(
                title = preview?.name.orEmpty(),
                similar = list,
                similarLoading = state.similarTitlesLoading,
                similarError = state.similarTitlesError,
                similarEmptyText = ageFilteredEmptyText(
                    rawSize = state.similarTitles.size,
                    filteredSize = list.size,
                    loading = false,
                    error = false,
                ),
                focusedSimilar = rememberRateGatedHero(state.focusedSimilarPreview),
                syncSettings = syncSettings,
                entryFocus = focus,
                onSimilarFocused = { model.onSimilarFocused(it) },
                onSimilarPick = { picked -> onSimilarPick(picked, similarPrefix, null) },
                primaryActionRequester = null,
                subtitle = similarSubtitle,
            )
        }
        DetailsExploreMode.Streams -> {
            // Nothing is drawn in this mode until a streams state exists.
            if (streamsState != null) {
                val target = streamsState.target
                val itemEpisodeId = state.meta?.id
                // The library item is found by the title's meta id. A missing meta, id or item
                // leaves lastStream null, so any landing pick is kept.
                val item = itemEpisodeId?.let { libraryItemsById[it] }
                // The library's last stream only counts when it belongs to the target video
                val lastStream = if (state.meta != null && itemEpisodeId != null && item != null) {
                    item.lastStream?.takeIf { last -> last.videoId == target.contentId }
                } else {
                    null
                }
                // A landing pick older than the cached last stream is ignored
                val landing = streamsState.landing?.takeIf { pick ->
                    lastStream == null || lastStream.cachedAt <= pick.pickedAt
                }
                // A kept landing pick that carries a stream wins. Otherwise a stream is rebuilt
                // from the last stream's url, binge group and filename. With neither, the current
                // stream is null.
                val stream = if (landing != null && landing.stream != null) {
                    landing.stream
                } else {
                    lastStream?.let {
                        Stream(url = it.url, behaviorHints = StreamBehaviorHints(it.bingeGroup, it.filename))
                    }
                }
                val lastPlayedLabel = stringResource(R.string.player_streams_current_last_played)
                // Loading shows while any request is still pending, so pending must drop to 0 to
                // clear it. A blank episode code is passed as null. On a pick, the addon URL is
                // stored before the suspend callback is launched in scope.
                StreamsTakeoverContent(
                    logo = preview?.logo,
                    title = preview?.name.orEmpty(),
                    episodeCode = target.video?.let { video ->
                        DecodeUtils.formatEpisodeCode(video.season, video.episode, video.seasonRelativeEpisode)?.ifBlank { null }
                    },
                    groups = streamsState.groups,
                    addonUrls = streamsState.addonUrls,
                    addonNamesByUrl = streamsState.addonNameByUrl,
                    loading = streamsState.pending > 0,
                    currentStream = stream,
                    currentAddonUrl = landing?.addonUrl,
                    currentTitle = lastPlayedLabel,
                    entryFocus = focus,
                    onStreamPick = { pickedStream: Stream, pickedAddonUrl: String? ->
                        streamLandingState.value = pickedAddonUrl
                        scope.launch { onStreamPick(target, pickedStream) }
                    },
                    subtitle = null,
                    primaryActionRequester = null,
                    preferredAddonUrl = streamsState.preferredAutoplayAddonUrl,
                    onRetry = { model.refreshStreams() },
                )
            }
        }
        DetailsExploreMode.Reviews -> {
            // More pages are offered only when reviews exist and page is below pageCount, e.g.
            // page 2 of 5, but not page 5 of 5. Null reviews mean not loading and an empty list.
            // Closing writes false to reviewsState.
            ReviewsTakeoverContent(
                logo = preview?.logo,
                title = preview?.name.orEmpty(),
                reviews = state.reviews?.reviews.orEmpty(),
                subtitle = reviewsTitle,
                signedIn = reviewsEnabled,
                loading = state.reviews?.loading == true,
                error = state.reviews?.error,
                hasMore = state.reviews.let { it != null && it.page < it.pageCount },
                entryFocus = focus,
                onLoadMore = { model.loadMoreReviews() },
                onRetry = { model.retryReviews() },
                onClose = { reviewsState.value = false },
                primaryActionRequester = null
            )
        }
        else -> {
        }
    }
}
