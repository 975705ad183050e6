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
import app.selvivia.androidtv.playback.AddonActionCloseMode
import app.selvivia.androidtv.playback.AddonActionState
import app.selvivia.androidtv.playback.launchAddonAction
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
import app.selvivia.androidtv.utils.formatEpisodeCode

import kotlinx.coroutines.CoroutineScope

/**
 * Draws the takeover body for one explore mode; NONE draws nothing. Every takeover gets the shared
 * entry focus. A long press on an episode opens its menu ([episodeMenu]); the reviews' settings
 * button opens the reviews drawer ([reviewSettingsOpen]).
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun DetailsExploreContent(
    mode: DetailsExploreMode,
    state: DetailsUiState,
    episodeVideo: Video?,
    nextVideo: Video?,
    fallbackVideo: Video?,
    preview: MetaPreview?,
    libraryItem: LibraryItem?,
    episodesFlag: Boolean,
    focus: TakeoverEntryFocus,
    onEpisodeClick: (Video) -> Unit,
    model: DetailsViewModel?,
    onPersonClick: (Int) -> Unit,
    selectedSeason: Int?,
    syncSettings: ProviderSyncSettings?,
    onOpenDetails: (String, String, MetaPreview?) -> Unit,
    type: String?,
    sourceUrl: String?,
    streamsState: DetailsStreamsState?,
    scope: CoroutineScope,
    onStreamPick: (StreamsTarget, Stream, String?) -> Unit,
    sortOrder: String,
    hideSpoilers: Boolean,
    episodeMenu: MutableState<Video?>,
    seasonMenu: MutableState<Int?>,
    libraryItemsById: Map<String, LibraryItem>,
    addonAction: MutableState<AddonActionState?>,
    reviewSettingsOpen: MutableState<Boolean>,
) {
    when (mode) {
        DetailsExploreMode.EPISODES -> {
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
                onTakenOver = {},
                onSelectionChange = {},
                onSeasonSelected = { model?.highlightSeason(it) },
                onEpisodeFocused = { model?.selectEpisode(it) },
                backgroundColor = Color.Transparent,
                scrimColor = Color.Transparent,
                primaryActionRequester = null,
                onSeasonLongPress = { seasonMenu.value = it },
                onEpisodeLongPress = { episodeMenu.value = it },
            )
        }
        DetailsExploreMode.CAST -> {
            val loadedSeason = state.loadedCreditsSeason
            // A non-null loaded season switches to the season-scoped cast and crew; otherwise the
            // title-wide lists from meta are used. A null source in either case gives an empty
            // list, not an error.
            val season = loadedSeason != null
            CastTakeoverContent(
                title = preview?.name.orEmpty(),
                logoUrl = preview?.logo,
                seasons = state.seasons,
                allEpisodes = state.allEpisodes,
                castMembers = if (season) state.scopedCreditsCast ?: emptyList() else (state.meta?.creditsCast ?: emptyList()),
                crewMembers = if (season) state.scopedCreditsCrew ?: emptyList() else (state.meta?.creditsCrew ?: emptyList()),
                selectedSeason = state.creditsSeason,
                episodeId = null,
                hasEpisodes = state.allEpisodes.isNotEmpty(),
                entryFocus = focus,
                onSelectScope = { model?.selectCreditsSeason(it) },
                onPersonClick = onPersonClick,
                openPersonId = model?.reopenCastAfterPerson(),
            )
        }
        DetailsExploreMode.SIMILAR -> {
            // Remembered without keys, so the same key function instance is passed on every
            // recomposition.
            val ageKey = remember { { item: MetaPreview -> item.id } }
            val list = rememberAgeFiltered(state.similarTitles, null, false, false, ageKey)
            SimilarTakeoverContent(
                title = preview?.name,
                items = list,
                isLoading = state.similarTitlesLoading,
                isError = state.similarTitlesError,
                nextPageKey = null,
                preview = rememberRateGatedHero(state.focusedSimilarPreview),
                settings = syncSettings,
                focus = focus,
                onItemFocused = { model?.setFocusedSimilarItem(it) },
                onItemClick = { picked ->
                    model?.similarReturnItemId = picked.id
                    onOpenDetails(picked.type.orEmpty(), picked.id.orEmpty(), picked)
                },
                selectedId = model?.reopenSimilarAfterDetails(),
            )
        }
        DetailsExploreMode.STREAMS -> {
            // Nothing is drawn in this mode until a streams state exists.
            if (streamsState != null) {
                val target = streamsState.target
                val itemEpisodeId = state.meta?.id
                // The library item is found by the title's meta id. A missing meta, id or item
                // leaves lastStream null, so any landing pick is kept.
                val item = itemEpisodeId?.let { libraryItemsById[it] }
                // The library's last stream only counts when it belongs to the target video
                val lastStream = item?.lastStream?.takeIf { last -> last.videoId == target.contentId }
                // A landing pick older than the cached last stream is ignored
                val landing = streamsState.landing?.takeIf { pick ->
                    lastStream == null || lastStream.cachedAt <= pick.pickedAt
                }
                // A kept landing pick wins. Otherwise a stream is rebuilt from the last stream's
                // url, binge group and filename. With neither, the current stream is null.
                val stream = landing?.stream ?: lastStream?.let {
                    Stream(url = it.url, behaviorHints = StreamBehaviorHints(it.bingeGroup, it.filename))
                }
                // Loading shows while any request is still pending. A blank episode code is passed
                // as null.
                StreamsTakeoverContent(
                    logoUrl = preview?.logo,
                    title = preview?.name,
                    subtitle = target.video?.let { video ->
                        formatEpisodeCode(video.season, video.episode, video.seasonRelativeEpisode).ifBlank { null }
                    },
                    streamGroups = streamsState.groups,
                    addonUrls = streamsState.addonUrls,
                    addonNameByUrl = streamsState.addonNameByUrl,
                    loading = streamsState.pending > 0,
                    currentStream = stream,
                    currentAddonUrl = landing?.addonUrl,
                    currentLabel = stringResource(R.string.player_streams_current_last_played),
                    entryFocus = focus,
                    onStreamSelected = { pickedStream, pickedAddonUrl ->
                        // An external stream is not played: its addon action is fired and its
                        // result shown over the takeover, which stays open.
                        if (pickedStream.streamType == "external") {
                            scope.launchAddonAction(
                                pickedStream, streamsState.addonNameByUrl[pickedAddonUrl].orEmpty(), AddonActionCloseMode.StayOpen,
                            ) { addonAction.value = it }
                        } else {
                            onStreamPick(target, pickedStream, pickedAddonUrl)
                        }
                    },
                    preferredAddonUrl = streamsState.preferredAutoplayAddonUrl,
                    onRefresh = { model?.openStreams(target) },
                )
            }
        }
        DetailsExploreMode.REVIEWS -> {
            // More pages are offered only when reviews exist and page is below pageCount, e.g.
            // page 2 of 5, but not page 5 of 5.
            val reviews = state.reviews
            ReviewsTakeoverContent(
                title = preview?.name,
                subtitle = stringResource(R.string.details_reviews),
                reviews = reviews?.reviews.orEmpty(),
                focusKey = reviews?.sort,
                hasMore = reviews != null && reviews.page < reviews.pageCount,
                isLoading = reviews == null || reviews.loading,
                errorMessage = reviews?.error,
                hideSpoilers = hideSpoilers,
                entryFocus = focus,
                onLoadMore = { reviews?.let { model?.fetchReviewsPage(it.page + 1) } },
                onRetry = { model?.fetchReviewsPage(reviews?.failedPage ?: 1) },
                onOpenSettings = { reviewSettingsOpen.value = true },
            )
        }
        else -> {
        }
    }
}
