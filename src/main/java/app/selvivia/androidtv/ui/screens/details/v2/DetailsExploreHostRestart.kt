/*
 * Compose entry point that passes each of its 28 parameters, unchanged and under the same name,
 * straight to DetailsExploreHost. It holds no state, computes nothing and declares no defaults, so
 * every caller must supply all values, including both view models and the callbacks for episodes,
 * seasons, streams, similar titles and reviews.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.Composable

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.screens.details.DetailsLibraryViewModel
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.StreamsTarget
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus

/**
 * Emits only what DetailsExploreHost emits, and passes mode and focus through untouched, so it
 * cannot change which explore mode or entry focus is shown.
 */
@Composable
fun DetailsExploreHostRestart(
    mode: DetailsExploreMode,
    onBack: () -> Unit,
    state: DetailsUiState,
    title: String,
    preview: MetaPreview?,
    libraryItem: LibraryItem?,
    episodeVideo: Video?,
    fallbackVideo: Video?,
    nextVideo: Video?,
    selectedSeason: Int?,
    subtitle: String,
    episodesFlag: Boolean,
    reviewsTitle: String,
    reviewsEnabled: Boolean,
    onEpisodeClick: (Video) -> Unit,
    onCreditsSeasonClick: (Int) -> Unit,
    autoplay: Boolean,
    syncSettings: ProviderSyncSettings,
    focus: TakeoverEntryFocus,
    onMarkWatched: () -> Unit,
    model: DetailsViewModel,
    libraryModel: DetailsLibraryViewModel,
    onSeasonSelected: (Int?) -> Unit,
    onStreamsRetry: (StreamsTarget?) -> Unit,
    onSimilarClick: (MetaPreview?) -> Unit,
    onSimilarLanding: (MetaPreview?, Int, Int) -> Unit,
    onReviewsLoad: (Boolean?) -> Unit,
    onEpisodeSelect: (Int?, Int, Int) -> Unit,
) {
    // Named arguments matter here because several parameters share a type: episodeVideo,
    // fallbackVideo and nextVideo are all Video?, and title, subtitle and reviewsTitle are all
    // String, so positional passing could swap them silently. A new DetailsExploreHost parameter
    // without a default must also be added to this signature and passed here.
    DetailsExploreHost(
        mode = mode,
        onBack = onBack,
        state = state,
        title = title,
        preview = preview,
        libraryItem = libraryItem,
        episodeVideo = episodeVideo,
        fallbackVideo = fallbackVideo,
        nextVideo = nextVideo,
        selectedSeason = selectedSeason,
        subtitle = subtitle,
        episodesFlag = episodesFlag,
        reviewsTitle = reviewsTitle,
        reviewsEnabled = reviewsEnabled,
        onEpisodeClick = onEpisodeClick,
        onCreditsSeasonClick = onCreditsSeasonClick,
        autoplay = autoplay,
        syncSettings = syncSettings,
        focus = focus,
        onMarkWatched = onMarkWatched,
        model = model,
        libraryModel = libraryModel,
        onSeasonSelected = onSeasonSelected,
        onStreamsRetry = onStreamsRetry,
        onSimilarClick = onSimilarClick,
        onSimilarLanding = onSimilarLanding,
        onReviewsLoad = onReviewsLoad,
        onEpisodeSelect = onEpisodeSelect,
    )
}
