/*
 * Hosts the details page's explore takeover and the overlays that can sit on top of it: the add-on
 * action result dialog, the review quick settings drawer, and the season and episode context
 * menus. DetailsExploreHost keeps the menu, dialog and drawer targets in remembered state and
 * passes that state to DetailsExploreContent. It builds each menu's actions here, from the current
 * ui state and the library items. It also keeps the last open mode and the last non-null streams,
 * so the takeover's content stays in place while it closes. The page calls releaseExplore when a
 * takeover closes, to drop what the view model held for that mode.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.model.REVIEW_SORT_ORDERS
import app.selvivia.androidtv.domain.model.SeriesState
import app.selvivia.androidtv.domain.model.seriesPlaybackState
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.playback.AddonActionState
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.components.AddonActionResultDialog
import app.selvivia.androidtv.ui.components.ContextMenu
import app.selvivia.androidtv.ui.components.DrawerAction
import app.selvivia.androidtv.ui.components.EpisodeMenuEntry
import app.selvivia.androidtv.ui.components.EpisodeMenuKind
import app.selvivia.androidtv.ui.player.formatEpisodeSubtitle
import app.selvivia.androidtv.ui.screens.details.DetailsLibraryViewModel
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.ReviewsQuickSettingsDrawer
import app.selvivia.androidtv.ui.screens.details.StreamsTarget
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.ui.takeover.TakeoverScaffold
import kotlinx.coroutines.flow.update
import java.util.ArrayList

// Moved from coil/size/Dimension.kt (library-named file).

@Composable
fun DetailsExploreHost(
  exploreMode: DetailsExploreMode,
  onClose: () -> Unit,
  uiState: DetailsUiState,
  type: String?,
  displayMeta: MetaPreview?,
  libraryItem: LibraryItem?,
  nextEpisode: Video?,
  episodeToSync: Video?,
  focusedEpisode: Video?,
  selectedSeason: Int?,
  sourceUrl: String?,
  autoPlay: Boolean,
  reviewSortOrder: String,
  hideReviewSpoilers: Boolean,
  onReviewSortOrderChange: (String) -> Unit,
  onHideReviewSpoilersChange: (Boolean) -> Unit,
  streamsEnabled: Boolean,
  providerSettings: ProviderSyncSettings?,
  entryFocus: TakeoverEntryFocus,
  onRefocusContent: () -> Unit,
  viewModel: DetailsViewModel?,
  libraryViewModel: DetailsLibraryViewModel,
  onPlayEpisode: (Video) -> Unit,
  onStartOverEpisode: (Video) -> Unit,
  onOpenEpisodeStreams: (Video) -> Unit,
  onPlayChosenStream: (StreamsTarget, Stream, String?) -> Unit,
  onPersonClick: (Int) -> Unit,
  onOpenDetails: (String, String, MetaPreview?) -> Unit,
) {
  // Library items keyed by meta id. The episode menu reads the current title's entry to decide
  // watched and in-progress state.
  val libraryItems = LocalLibraryItems.current
  val scope = rememberCoroutineScope()
  // A non-null value opens the season menu for that season number, and episodeMenu does the same
  // for a video. Each menu's dismiss sets its state back to null.
  val seasonMenu = remember { mutableStateOf<Int?>(null) }
  val episodeMenu = remember { mutableStateOf<Video?>(null) }
  // AddonActionResultDialog shows any non-null value. Dismissing it clears the value and hands
  // focus back through onRefocusContent.
  val addonAction = remember { mutableStateOf<AddonActionState?>(null) }
  val reviewSettingsOpen = remember { mutableStateOf(false) }
  val reviews = uiState.reviews
  // Once reviews are loaded, their own sort wins. Before that, the stored order is used if it is a
  // known value, else "likes".
  val sortOrder = reviews?.sort ?: (reviewSortOrder.takeIf { it in REVIEW_SORT_ORDERS } ?: "likes")

  // While the takeover closes, keep showing the last open mode and its streams.
  val lastOpenMode = remember { mutableStateOf(exploreMode) }
  // Reruns on every mode change, but NONE is never stored. For example, REVIEWS followed by NONE
  // leaves lastOpenMode at REVIEWS, so shownMode keeps rendering reviews while the takeover
  // closes.
  LaunchedEffect(exploreMode) {
      if (exploreMode != DetailsExploreMode.NONE) lastOpenMode.value = exploreMode
  }
  val shownMode = if (exploreMode != DetailsExploreMode.NONE) exploreMode else lastOpenMode.value
  val lastStreams = remember { mutableStateOf(uiState.streams) }
  // Only non-null streams are kept, so clearing the streams on close does not wipe what the
  // closing takeover still shows.
  LaunchedEffect(uiState.streams) {
      if (uiState.streams != null) lastStreams.value = uiState.streams
  }
  // The last non-null streams are reused only while closing. While open, a null shows the loading
  // state.
  val shownStreams = uiState.streams
      ?: lastStreams.value.takeIf { exploreMode == DetailsExploreMode.NONE }

  // Visibility follows exploreMode itself, but the content gets shownMode and shownStreams, so it
  // does not turn empty the moment closing starts.
  TakeoverScaffold(exploreMode != DetailsExploreMode.NONE, onClose) {
      DetailsExploreContent(
          shownMode,
          uiState,
          focusedEpisode,
          nextEpisode,
          episodeToSync,
          displayMeta,
          libraryItem,
          autoPlay,
          entryFocus,
          onPlayEpisode,
          viewModel,
          onPersonClick,
          selectedSeason,
          providerSettings,
          onOpenDetails,
          type,
          sourceUrl,
          shownStreams,
          scope,
          onPlayChosenStream,
          sortOrder,
          hideReviewSpoilers,
          episodeMenu,
          seasonMenu,
          libraryItems,
          addonAction,
          reviewSettingsOpen,
      )
  }
  // Clears the shown result on dismiss and returns focus to the content.
  AddonActionResultDialog(addonAction.value) {
      addonAction.value = null
      onRefocusContent()
  }
  if (reviewSettingsOpen.value) {
      // A sort change updates the page's stored order. If reviews are already loaded, it also
      // reloads them with the new order, using their own type and imdb id (empty when null).
      ReviewsQuickSettingsDrawer(
          sortOrder = sortOrder,
          hideSpoilers = hideReviewSpoilers,
          onHideSpoilersChange = onHideReviewSpoilersChange,
          onSortOrderChange = { order ->
              onReviewSortOrderChange(order)
              reviews?.let { viewModel?.openReviews(it.type.orEmpty(), it.imdbId.orEmpty(), order) }
          },
      ) {
          // Returns focus to the takeover's entry point when one is registered. When request is
          // null, nothing is focused.
          reviewSettingsOpen.value = false
          entryFocus.request?.invoke()
      }
  }

  // Actions exist only while a season is chosen. Otherwise the menu gets an empty list and its
  // visible flag is false.
  val season = seasonMenu.value
  val seasonActions = if (season == null) {
      null
  } else {
      val meta = uiState.meta
      // Only this season's episodes are marked, with the full meta video list passed alongside.
      // Mark watched receives a fresh ArrayList copy of the episodes, and mark unwatched receives
      // the filtered list itself.
      val seasonEpisodes = uiState.allEpisodes.filter { it.season == season }
      val videos = meta?.videos ?: emptyList()
      listOf(
          DrawerAction(
              stringResource(R.string.details_mark_season_watched),
              Icons.Filled.VisibilityOff,
              onClick = {
                  libraryViewModel.markSeasonWatched(
                      meta?.id, type.orEmpty(), meta?.name, meta?.poster, ArrayList(seasonEpisodes), videos, meta?.derivedAge,
                  )
              },
          ),
          DrawerAction(
              stringResource(R.string.details_mark_season_unwatched),
              Icons.Filled.Visibility,
              onClick = {
                  libraryViewModel.markSeasonUnwatched(meta?.id, seasonEpisodes, videos)
              },
          ),
      )
  }
  // Season 1 uses the numbered string with 1. Null gives no title.
  val seasonTitle = when (season) {
      null -> null
      // Season 0 is titled as specials.
      0 -> stringResource(R.string.details_season_specials)
      else -> stringResource(R.string.details_season_number, season)
  }
  // Visible while seasonMenu holds a season. Dismissing clears it and refocuses the content.
  ContextMenu(
      seasonMenu.value != null,
      seasonActions ?: emptyList(),
      {
          seasonMenu.value = null
          onRefocusContent()
      },
      title = seasonTitle,
      subtitle = uiState.meta?.name,
  )

  val episode = episodeMenu.value
  val episodeActions = if (episode == null) {
      null
  } else {
      val meta = uiState.meta
      // Both flags are false when the title has no library item. In-progress also requires that
      // the series state is IN_PROGRESS and that this episode is the library's current video.
      val metaItem = meta?.id?.let { libraryItems[it] }
      val watched = metaItem != null && metaItem.isVideoWatched(episode)
      val inProgress = metaItem != null &&
          seriesPlaybackState(metaItem)?.state == SeriesState.IN_PROGRESS &&
          metaItem.isCurrentVideo(episode)
      // Order: Streams first, when streams are enabled. Then exactly one of Mark watched or Mark
      // unwatched. Then Start over and Clear progress. For example, a watched, in-progress episode
      // with an id and streams on gives Streams, Mark unwatched, Start over, Clear progress. With
      // streams off, the same episode gives Mark unwatched, Clear progress.
      val entries = buildList {
          if (streamsEnabled) {
              add(EpisodeMenuEntry(EpisodeMenuKind.Streams, R.string.details_streams))
          }
          if (watched) {
              add(EpisodeMenuEntry(EpisodeMenuKind.MarkUnwatched, R.string.details_mark_episode_unwatched))
          } else {
              add(EpisodeMenuEntry(EpisodeMenuKind.MarkWatched, R.string.details_mark_episode_watched))
          }
          // Start over and clear progress appear only for the episode now in progress, and only if
          // it has an id. Start over also needs streams.
          if (inProgress && episode.id != null) {
              if (streamsEnabled) {
                  add(EpisodeMenuEntry(EpisodeMenuKind.StartOver, R.string.details_start_over))
              }
              add(EpisodeMenuEntry(EpisodeMenuKind.ClearProgress, R.string.details_clear_progress))
          }
      }
      val videos = meta?.videos ?: emptyList()
      entries.map { entry ->
          val label = stringResource(entry.labelRes)
          when (entry.kind) {
              EpisodeMenuKind.MarkWatched -> DrawerAction(
                  label,
                  Icons.Filled.VisibilityOff,
                  onClick = {
                      libraryViewModel.markEpisodeWatched(
                          meta?.id, type.orEmpty(), meta?.name, meta?.poster, episode.id, videos, meta?.derivedAge,
                      )
                  },
              )
              EpisodeMenuKind.MarkUnwatched -> DrawerAction(
                  label,
                  Icons.Filled.Visibility,
                  onClick = {
                      libraryViewModel.markEpisodeUnwatched(meta?.id, episode.id, videos)
                  },
              )
              // Clears the episode's stored progress first and then plays it, so playback does not
              // pick up the old position.
              EpisodeMenuKind.StartOver -> DrawerAction(
                  label,
                  Icons.Filled.RestartAlt,
                  onClick = {
                      libraryViewModel.clearEpisodeProgress(meta?.id, episode.id, videos)
                      onStartOverEpisode(episode)
                  },
              )
              EpisodeMenuKind.ClearProgress -> DrawerAction(
                  label,
                  Icons.Filled.Restore,
                  onClick = {
                      libraryViewModel.clearEpisodeProgress(meta?.id, episode.id, videos)
                  },
              )
              // Hands the episode to the caller, which opens its streams.
              EpisodeMenuKind.Streams -> DrawerAction(
                  label,
                  Icons.Filled.PlaylistPlay,
                  onClick = { onOpenEpisodeStreams(episode) },
              )
              else -> throw IllegalStateException("season rows are the season menu's")
          }
      }
  }
  // The title is the formatted episode subtitle, dropped when blank so no empty title line is
  // shown.
  ContextMenu(
      episodeMenu.value != null,
      episodeActions ?: emptyList(),
      {
          episodeMenu.value = null
          onRefocusContent()
      },
      title = episodeMenu.value?.let { formatEpisodeSubtitle(it) }?.takeIf { it.isNotBlank() },
      subtitle = uiState.meta?.name,
  )
}

/**
 * Frees what the view model held for a mode, chosen by the mode's ordinal. Ordinal 2 resets the
 * credits scope, 3 clears the focused similar preview, and 4 cancels any running streams job and
 * sets streams to null. Any other ordinal does nothing.
 */
fun releaseExplore(mode: DetailsExploreMode, viewModel: DetailsViewModel) {
    // Ordinals follow the declaration order of DetailsExploreMode.
    when (mode.ordinal) {
        2 -> {
            viewModel.resetCreditsScope()
        }
        3 -> {
            viewModel.clearFocusedSimilarPreview()
        }
        4 -> {
            // The streams job is cancelled before the streams are cleared. With null streams, the
            // next open shows the loading state until new streams arrive.
            viewModel.streamsJob?.cancel()
            viewModel._uiState.update { it.copy(streams = null) }
        }
    }
}
