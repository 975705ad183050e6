package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.domain.AddOnError
import app.selvivia.androidtv.domain.stremio.CastMember
import app.selvivia.androidtv.domain.stremio.CrewMember
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video

/** UI-only transient state for Details interactions. */
data class DetailsUiState(
    val isLoading: Boolean = false,
    val error: AddOnError? = null,
    val loadError: String? = null,
    val meta: Meta? = null,
    val seasons: List<Int> = emptyList(),
    val selectedSeason: Int? = null,
    val allEpisodes: List<Video> = emptyList(),
    val selectedEpisode: Video? = null,
    val showingStreams: Boolean = false,
    val pendingReturnStreamKey: String? = null,
    val similarTitles: List<MetaPreview> = emptyList(),
    // Loading and error are independent flags, not derived from whether
    // similarTitles is empty.
    val similarTitlesLoading: Boolean = false,
    val similarTitlesError: Boolean = false,
    val focusedSimilarPreview: MetaPreview? = null,
    // The season whose cast/crew roster is shown.
    val creditsSeason: Int? = null,
    // The season whose roster scopedCreditsCast/Crew currently hold.
    val loadedCreditsSeason: Int? = null,
    val scopedCreditsCast: List<CastMember>? = null,
    val scopedCreditsCrew: List<CrewMember>? = null,
    val creditsEntryHold: Boolean = false,
    val creditsMode: Boolean = false,
    val creditsSeasonError: String? = null,
    val focusedEpisodeIndex: Int? = null,
    val autoFocusEpisode: Boolean = false,
    val providerSwitchInFlight: Boolean = false,
    val streams: DetailsStreamsState? = null,
    val enrichment: DetailsEnrichmentState? = null,
    val reviews: DetailsReviewsState? = null,
    val reaction: Int? = null,
)

// Fields loaded separately are carried over from current, so replacing the state does not
// blank them.
fun DetailsUiState.withDrillInsFrom(current: DetailsUiState): DetailsUiState =
    copy(
        similarTitles = current.similarTitles,
        similarTitlesLoading = current.similarTitlesLoading,
        similarTitlesError = current.similarTitlesError,
        enrichment = current.enrichment,
        reviews = current.reviews,
    )
