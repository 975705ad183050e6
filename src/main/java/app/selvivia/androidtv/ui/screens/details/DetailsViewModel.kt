/*
 * Drives the details screen for one title. load() turns a (type, id) pair, plus any preview handed
 * over by the caller, into a DetailsUiState: it paints the preview first, merges it with the
 * fetched meta, then derives seasons and episodes in applyMeta. Streams, reviews, enrichment,
 * similar titles and season-scoped credits each run in their own Job field, so a new request
 * cancels the one it replaces, and several replies check that their target is still current before
 * writing. lastContext is the shared key: load() sets it, and reaction lookups, provider switches
 * and late replies compare against it. The two init collectors keep similar titles and the heart
 * reaction in step with hidden ids and the reaction cache.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.IdRoute
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.ReactionsRepository
import app.selvivia.androidtv.data.ScopedCreditsRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.model.REVIEW_SORT_ORDERS
import app.selvivia.androidtv.domain.stremio.isKnownTitle
import app.selvivia.androidtv.network.loadEnrichedMeta
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.network.TitleReview
import app.selvivia.androidtv.ui.util.buildAllEpisodes
import app.selvivia.androidtv.ui.util.computeSeasons
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.filterHidden
import app.selvivia.androidtv.utils.isEnglishLocale
import app.selvivia.androidtv.utils.tmdbLanguageCode
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.selvivia.androidtv.network.apiErrorText
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.isSeriesShaped
import app.selvivia.androidtv.domain.stremio.withNormalizedId

/**
 * Log tag, used only by the enrichment warnings in loadEnrichment.
 */
private const val TAG = "DetailsVM"

class DetailsViewModel(
    private val metaRepository: MetaRepository,
    private val httpClient: BackendHttpClient,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    private val scopedCreditsRepository: ScopedCreditsRepository,
    private val addonRepository: AddonRepository,
    private val reactionsRepository: ReactionsRepository,
) : ViewModel() {

    /**
     * The single screen state. It is internal rather than private, so other code in the module can
     * read and write it directly. Writes here use both `.value =` and `update`.
     */
    internal val _uiState = MutableStateFlow(DetailsUiState())
    val uiState: StateFlow<DetailsUiState> = _uiState.asStateFlow()

    init {
        // Drop similar titles as soon as the user hides them elsewhere.
        viewModelScope.launch {
            // hiddenIds may emit null, which is treated as an empty set. A new state is built only
            // when filtering actually removed at least one title.
            userSettingsRepository.hiddenIds.collect { hidden ->
                _uiState.update { state ->
                    val filtered = filterHidden(state.similarTitles, hidden.orEmpty().toSet())
                    if (filtered.size != state.similarTitles.size) state.copy(similarTitles = filtered) else state
                }
            }
        }
        viewModelScope.launch {
            // Any change in the reaction cache re-reads the entry for the current title, so a
            // heart set elsewhere shows up here.
            reactionsRepository.reactions.collect { applyCachedReaction() }
        }
    }

    /**
     * Built with no replay, so an emission made while nothing is collecting is lost. The UI has to
     * be collecting while a provider switch is in flight.
     */
    private val _providerSwitchError = MutableSharedFlow<Unit>()
    val providerSwitchError: SharedFlow<Unit> = _providerSwitchError.asSharedFlow()

    /**
     * Carries the index into allEpisodes that applyProviderSwitch chose, or null when no episode
     * matched.
     */
    private val _providerSwitchLanding = MutableSharedFlow<Int?>()
    val providerSwitchLanding: SharedFlow<Int?> = _providerSwitchLanding.asSharedFlow()

    /**
     * Add-ons from the latest load() that reached its job. openStreams filters them, and retry()
     * passes them back into load().
     */
    private var addons: List<Addon> = emptyList()

    /**
     * Each Job below belongs to one kind of request. Starting a new request of that kind cancels
     * the stored job before replacing it.
     */
    private var loadJob: Job? = null
    internal var streamsJob: Job? = null
    private var similarJob: Job? = null
    private var similarPreviewFetchJob: Job? = null
    private var creditsJob: Job? = null
    private var reviewsJob: Job? = null
    private var enrichmentJob: Job? = null

    // Dedupe key for load() — same (type, id) with a loaded meta skips the refetch.
    private var lastContext: DetailsContext? = null

    /** Return-stack breadcrumb, consumed by [reopenSimilarAfterDetails]. */
    var similarReturnItemId: String? = null

    /** Return-stack breadcrumb, consumed by [reopenCastAfterPerson]. */
    var castReturnPersonId: Int? = null

    /** Return-stack breadcrumb, consumed by [reopenEpisodesAfterPlay]. */
    var episodesReturnPlay: EpisodePlay? = null

    /** Return-stack breadcrumb, consumed by [reopenExpandedOnChip]. */
    var expandedReturnChip: ExpandedChipRef? = null

    /** Return-stack breadcrumb, consumed by [reopenOnCollectionRow]. */
    var collectionReturn: Boolean = false

    /** Set when a load started while the autoplay trailer was still armed. */
    var autoplayTrailerCountdownConsumed: Boolean = false

    /**
     * The order of steps matters. First the dedupe check, then the handoff flags are consumed,
     * then the earlier jobs are cancelled. Only then does the job start, which paints the preview,
     * fetches the meta and hands it to applyMeta. Only the load, enrichment, reviews and similar
     * jobs are cancelled here.
     */
    fun load(addons: List<Addon>, type: String, id: String, initialSeason: Int?) {
        // The inputs are trimmed so that " tt1 " and "tt1" build the same key and dedupe against
        // each other.
        val context = DetailsContext(type = type.trim(), id = id.trim())

        // The fetch is skipped only when a meta is already on screen. A load that ended with no
        // meta runs again even for the same context.
        if (context == lastContext && uiState.value.meta != null) {
            return
        }
        // This is set before the job starts, so the isCurrent check of any older getMeta call
        // still in flight now returns false.
        lastContext = context
        // Snapshot, then disarm the one-shot autoplay trailer flag.
        val armed = DetailsHandoff.armed
        // The flag is cleared at once, so only the first load after arming sees it. This function
        // only ever sets autoplayTrailerCountdownConsumed to true; it never clears it.
        DetailsHandoff.armed = false
        if (armed) {
            autoplayTrailerCountdownConsumed = true
        }

        loadJob?.cancel()
        enrichmentJob?.cancel()
        reviewsJob?.cancel()
        similarJob?.cancel()
        loadJob = viewModelScope.launch {
            val resolvedId = context.id
            val resolvedType = context.type

            // The add-ons are stored inside the job, so a call skipped by the dedupe check leaves
            // the previous list in place.
            this@DetailsViewModel.addons = addons

            // True on an English locale. It decides whether the preview's text is shown, and
            // whether it is merged into the result.
            val preload = isEnglishLocale()
            // Preview handoff: a preview the caller already has, consumed once.
            val preview = DetailsHandoff.preview
            // The preview is taken and cleared in one step, so a later load of another title
            // cannot pick it up.
            DetailsHandoff.preview = null
            // Fields the preview lacks start as null or empty. In particular, videos is empty, so
            // no seasons or episodes exist until the fetched meta arrives.
            val previewMeta = preview?.let { snapshot ->
                Meta(
                    id = resolvedId,
                    imdbId = null,
                    type = resolvedType,
                    name = snapshot.name,
                    poster = snapshot.poster,
                    posterShape = snapshot.posterShape,
                    background = snapshot.background,
                    logo = snapshot.logo,
                    description = snapshot.description,
                    releaseInfo = snapshot.releaseInfo,
                    releaseDate = snapshot.releaseDate,
                    genres = snapshot.genres,
                    imdbRating = snapshot.imdbRating,
                    ratings = snapshot.ratings,
                    certification = snapshot.certification,
                    contentAdvisory = null,
                    derivedAge = snapshot.derivedAge,
                    runtime = snapshot.runtime,
                    cast = snapshot.cast,
                    awards = snapshot.awards,
                    creditsCast = null,
                    creditsCrew = null,
                    videos = emptyList(),
                    trailers = emptyList(),
                    behaviorHints = null,
                    collectionTmdbId = null,
                    status = snapshot.status,
                    originalLanguage = null,
                    originCountry = null,
                    theatricalRelease = snapshot.theatricalRelease,
                    digitalRelease = snapshot.digitalRelease,
                    nextEpisodeToAir = null,
                    lastEpisodeToAir = null,
                    episodeProvider = null,
                    episodeProviderOverride = null,
                    availableEpisodeProviders = null,
                )
            }
            // True only when all three hold: a preview exists, the type is neither "movie" nor
            // "series", and the id routes to an add-on. For example, type "tv" with an add-on
            // route gives true, while type "movie" always gives false.
            val previewAddonSourced =
                previewMeta != null &&
                    resolvedType !in setOf("movie", "series") &&
                    metaRepository.idRoute(resolvedId) == IdRoute.Addon
            // Outside English, the preview's localizable text is not painted
            // unless the title comes from an add-on.
            val previewForUi = when {
                // Three cases: with no preview nothing is painted. Outside English, for a title
                // not from an add-on, the preview is shown without its text. Otherwise the preview
                // is shown as it is.
                previewMeta == null -> null
                !preload && !previewAddonSourced -> previewMeta.copy(
                    name = null,
                    description = null,
                    releaseInfo = null,
                    genres = null,
                    cast = null,
                )
                else -> previewMeta
            }
            // The whole state is replaced, which drops everything left over from the previous
            // title. An add-on preview is shown without the loading flag; any other preview keeps
            // it set.
            _uiState.value = if (previewForUi != null) {
                DetailsUiState(isLoading = !previewAddonSourced, meta = previewForUi)
            } else {
                DetailsUiState(isLoading = true)
            }
            // The reaction is looked up straight away, using the context and the preview's id,
            // before the fetch completes.
            applyCachedReaction()

            // The isCurrent lambda lets the repository tell whether this load has been superseded
            // by a newer one.
            val metaResult = metaRepository.getMeta(
                context.type,
                context.id,
                isCurrent = { lastContext == context },
            )

            val response = metaResult.getOrNull()
            val meta = response?.meta?.let { it.withNormalizedId() }
            // On failure the painted preview stays and only loading and loadError change. An
            // exception gives its message, or its class name when the message is blank. With no
            // exception, the error stays null if the response carried a meta or the preview is
            // from an add-on; otherwise it is "no meta".
            if (meta == null) {
                val current = _uiState.value
                val e = metaResult.exceptionOrNull()
                val errMsg = if (e != null) {
                    e.message?.takeIf { !it.isBlank() } ?: e.javaClass.simpleName
                } else if (response?.meta != null || previewAddonSourced) {
                    null
                } else {
                    "no meta"
                }
                _uiState.value = current.copy(isLoading = false, loadError = errMsg)
                return@launch
            }

            // The preview's display fields win over the fetched ones where present.
            val merged = if (previewMeta != null && (preload || previewAddonSourced)) {
                // Display fields take the preview's value when it is non-blank or non-empty.
                // imdbRating is taken from the preview only if it parses as a number: "7.4" wins,
                // but "N/A" falls back to the fetched value. id, imdbId, type, status and the
                // next/last episode fields prefer the fetched value. Credits, videos, trailers and
                // the provider fields come only from the fetched meta.
                Meta(
                    id = meta.id ?: previewMeta.id,
                    imdbId = meta.imdbId ?: previewMeta.imdbId,
                    type = meta.type ?: previewMeta.type,
                    name = if (!previewMeta.name.isNullOrBlank()) previewMeta.name else meta.name,
                    poster = if (!previewMeta.poster.isNullOrBlank()) previewMeta.poster else meta.poster,
                    posterShape = if (!previewMeta.posterShape.isNullOrBlank()) previewMeta.posterShape else meta.posterShape,
                    background = if (!previewMeta.background.isNullOrBlank()) previewMeta.background else meta.background,
                    logo = if (!previewMeta.logo.isNullOrBlank()) previewMeta.logo else meta.logo,
                    description = if (previewMeta.description.isNullOrBlank()) meta.description else previewMeta.description,
                    releaseInfo = if (previewMeta.releaseInfo.isNullOrBlank()) meta.releaseInfo else previewMeta.releaseInfo,
                    releaseDate = if (previewMeta.releaseDate.isNullOrBlank()) meta.releaseDate else previewMeta.releaseDate,
                    genres = if (previewMeta.genres.isNullOrEmpty()) meta.genres else previewMeta.genres,
                    imdbRating = if (previewMeta.imdbRating?.toDoubleOrNull() == null) meta.imdbRating else previewMeta.imdbRating,
                    ratings = if (previewMeta.ratings.isNullOrEmpty()) meta.ratings else previewMeta.ratings,
                    certification = if (previewMeta.certification.isNullOrBlank()) meta.certification else previewMeta.certification,
                    contentAdvisory = meta.contentAdvisory,
                    derivedAge = previewMeta.derivedAge ?: meta.derivedAge,
                    runtime = if (previewMeta.runtime.isNullOrBlank()) meta.runtime else previewMeta.runtime,
                    cast = if (previewMeta.cast.isNullOrEmpty()) meta.cast else previewMeta.cast,
                    awards = if (previewMeta.awards.isNullOrBlank()) meta.awards else previewMeta.awards,
                    creditsCast = meta.creditsCast,
                    creditsCrew = meta.creditsCrew,
                    videos = meta.videos,
                    trailers = meta.trailers,
                    behaviorHints = meta.behaviorHints,
                    collectionTmdbId = meta.collectionTmdbId,
                    status = meta.status ?: previewMeta.status,
                    originalLanguage = meta.originalLanguage,
                    originCountry = meta.originCountry,
                    theatricalRelease = meta.theatricalRelease,
                    digitalRelease = meta.digitalRelease,
                    nextEpisodeToAir = meta.nextEpisodeToAir ?: previewMeta.nextEpisodeToAir,
                    lastEpisodeToAir = meta.lastEpisodeToAir ?: previewMeta.lastEpisodeToAir,
                    episodeProvider = meta.episodeProvider,
                    episodeProviderOverride = meta.episodeProviderOverride,
                    availableEpisodeProviders = meta.availableEpisodeProviders,
                )
            } else {
                // This covers the case with no preview, and the non-English, non-add-on case whose
                // preview text was blanked.
                meta
            }
            // An add-on preview makes applyMeta copy the current state rather than rebuild it.
            applyMeta(merged, previewAddonSourced, initialSeason)
        }
    }

    /** Applies a meta fetched for another episode provider; returns the episode index to land on, if any. */
    private fun applyProviderSwitch(meta: Meta, episodeId: Long?): Int? {
        // For a meta that is not series-shaped, only the meta is swapped. Seasons and episodes
        // stay as they were, and no landing index is returned.
        val videos = meta.videos
        if (!meta.isSeriesShaped()) {
            _uiState.update { it.copy(meta = meta) }
            return null
        }
        val seasons = computeSeasons(videos)
        val allEpisodes = buildAllEpisodes(videos, seasons)
        val current = _uiState.value
        val selectedSeason = current.selectedSeason
        // Keeps the selected season if the new provider still has it. Otherwise it tries season 1,
        // then the first listed season, then null.
        val fallbackSeason = when {
            selectedSeason != null && selectedSeason in seasons -> selectedSeason
            1 in seasons -> 1
            else -> seasons.firstOrNull()
        }
        // If the requested episodeId exists in the new list, the landing is that episode's index
        // and its season (falling back when the season is not listed). For example, an episode
        // found at index 12 in season 2 lands on (2, 12). An unknown id lands on the fallback
        // season with no index.
        val landing = run {
            if (episodeId != null) {
                val index = allEpisodes.indexOfFirst { it.episodeId == episodeId }
                if (index >= 0) {
                    val season = allEpisodes[index].season?.takeIf { it in seasons } ?: fallbackSeason
                    return@run ProviderSwitchLanding(season, index)
                }
            }
            ProviderSwitchLanding(fallbackSeason, null)
        }
        // The selected episode is matched again by episodeId against the new list. If the new
        // provider lacks it, the selection becomes null.
        val selectedEpisode = current.selectedEpisode?.episodeId?.let { id ->
            allEpisodes.firstOrNull { it.episodeId == id }
        }
        _uiState.update {
            it.copy(
                meta = meta,
                seasons = seasons,
                selectedSeason = landing.season,
                allEpisodes = allEpisodes,
                selectedEpisode = selectedEpisode,
            )
        }
        return landing.episodeIndex
    }

    /** Fills in the focused similar title from cache or a full meta fetch. */
    private suspend fun fetchSimilarFullMeta(preview: MetaPreview) {
        // Both update paths write only if the same title is still focused, so a slow reply for a
        // title the user has moved past is dropped. A preview without a type or id is left alone.
        val type = preview.type ?: return
        val id = preview.id ?: return
        val cached = metaRepository.getCachedPreview(type, id)
        if (cached != null) {
            if (_uiState.value.focusedSimilarPreview?.id == id) {
                _uiState.value = _uiState.value.copy(
                    focusedSimilarPreview = preview.mergeBackfill(cached),
                )
            }
            return
        }
        val fullMeta = metaRepository.getMetaPreview(type, id).getOrNull()?.meta
            ?.let { it.withNormalizedId() }
        // On a failed fetch, the still-focused preview gets enriched = true with its other fields
        // unchanged.
        if (fullMeta == null) {
            val focused = _uiState.value.focusedSimilarPreview
            if (focused != null && focused.id == id) {
                _uiState.value = _uiState.value.copy(
                    focusedSimilarPreview = focused.copy(enriched = true),
                )
            }
        } else {
            val merged = preview.mergeBackfill(fullMeta.toPreview())
            if (_uiState.value.focusedSimilarPreview?.id == id) {
                _uiState.value = _uiState.value.copy(focusedSimilarPreview = merged)
            }
        }
    }

    /**
     * Does nothing until openReviews has created a reviews state. The type, id and sort come from
     * the snapshot taken before the loading flag is set.
     */
    fun fetchReviewsPage(page: Int) {
        val reviews = _uiState.value.reviews ?: return
        reviewsJob?.cancel()
        // Marks the load as running and clears any earlier failedPage and error.
        _uiState.update { state ->
            val current = state.reviews
            if (current != null) {
                state.copy(reviews = current.copy(loading = true, failedPage = null, error = null))
            } else {
                state
            }
        }
        // Page 1 replaces the list; later pages append to it. For example, 20 entries plus a page
        // 2 of 20 gives 40. Entries that fail to decode are dropped. On an error the list stays
        // and failedPage records the page to retry.
        reviewsJob = viewModelScope.launch {
            val result = httpClient.getReviews(reviews.type.orEmpty(), reviews.imdbId.orEmpty(), reviews.sort.orEmpty(), page)
            _uiState.update { state ->
                val current = state.reviews ?: return@update state
                when (result) {
                    is ApiResult.Success -> state.copy(
                        reviews = current.copy(
                            reviews = result.data.reviews.mapNotNull { runCatching { NetworkClients.json.decodeFromJsonElement(TitleReview.serializer(), it) }.getOrNull() }
                                .let { if (page == 1) it else current.reviews + it },
                            page = page,
                            pageCount = result.data.pageCount,
                            loaded = true,
                            loading = false,
                        ),
                    )
                    is ApiResult.HttpError, is ApiResult.NetworkError ->
                        state.copy(reviews = current.copy(loading = false, failedPage = page))
                }
            }
        }
    }

    fun openReviews(type: String, imdbId: String, sort: String) {
        // An unlisted sort value falls back to "likes".
        val sortOrder = sort.takeIf { it in REVIEW_SORT_ORDERS } ?: "likes"
        val reviews = _uiState.value.reviews
        // The same title and sort is not reset while it is loaded, still loading, or has failed.
        // The failed case is retried through fetchReviewsPage instead.
        if (
            reviews != null &&
            reviews.type == type &&
            reviews.imdbId == imdbId &&
            reviews.sort == sortOrder &&
            (reviews.loaded || reviews.loading || reviews.failedPage != null)
        ) {
            return
        }
        // A new title or sort starts from an empty list and fetches page 1.
        _uiState.update {
            it.copy(
                reviews = DetailsReviewsState(type, imdbId, sortOrder, emptyList(), 0, 0, 0, false, false, null, null),
            )
        }
        fetchReviewsPage(1)
    }

    /**
     * Needs a meta id. The callers cancel creditsJob before calling this. A null from the
     * repository becomes a failure reading "no credits".
     */
    fun fetchScopedCredits(season: Int) {
        val id = uiState.value.meta?.id ?: return
        creditsJob = viewModelScope.launch {
            val result = scopedCreditsRepository.get(id, season, null)
                ?.let { Result.success(it) } ?: Result.failure(IllegalStateException("no credits"))
            // The result is written only if creditsSeason still equals the requested season. A
            // reply for season 1 that arrives after the user picked season 2 is dropped.
            _uiState.update { state ->
                if (state.creditsSeason != season) {
                    state
                } else {
                    result.fold(
                        onSuccess = { credits ->
                            state.copy(
                                loadedCreditsSeason = season,
                                scopedCreditsCast = credits.cast,
                                scopedCreditsCrew = credits.crew,
                                creditsSeasonError = null,
                            )
                        },
                        onFailure = { e ->
                            state.copy(creditsSeasonError = e.message ?: e.javaClass.simpleName)
                        },
                    )
                }
            }
        }
    }

    /**
     * Entering credits mode clears the old scoped lists, so the previous season's cast is not
     * shown while the new one loads. A null season leaves credits mode instead.
     */
    fun enterCreditsMode(season: Int?) {
        creditsJob?.cancel()
        if (season == null) {
            resetCreditsScope()
            return
        }
        _uiState.value = _uiState.value.copy(
            creditsSeason = season,
            scopedCreditsCast = null,
            scopedCreditsCrew = null,
            creditsSeasonError = null,
            creditsMode = true,
        )
        fetchScopedCredits(season)
    }

    /**
     * Unlike enterCreditsMode, this keeps the current cast, crew and creditsMode until the new
     * season's reply replaces them.
     */
    fun selectCreditsSeason(season: Int?) {
        creditsJob?.cancel()
        if (season == null) {
            resetCreditsScope()
            return
        }
        _uiState.value = _uiState.value.copy(creditsSeason = season)
        fetchScopedCredits(season)
    }

    /**
     * Also used by the two functions above when they get a null season.
     */
    fun resetCreditsScope() {
        creditsJob?.cancel()
        _uiState.value = _uiState.value.copy(
            creditsSeason = null,
            scopedCreditsCast = null,
            scopedCreditsCrew = null,
            creditsSeasonError = null,
            creditsMode = false,
        )
    }

    /**
     * Skips while a request is running or data is present. A failed load leaves loading false with
     * no data, so the next call tries again. load() replaces the whole state, which clears this
     * for a new title.
     */
    fun loadEnrichment(type: String, imdbId: String) {
        val enrichment = _uiState.value.enrichment
        if (enrichment != null && (enrichment.loading || enrichment.data != null)) return

        enrichmentJob?.cancel()
        // The loading marker is set before the request starts, so a second call made during the
        // fetch is skipped.
        _uiState.update { it.copy(enrichment = DetailsEnrichmentState(true, null)) }
        enrichmentJob = viewModelScope.launch {
            val result = httpClient.loadEnrichedMeta(type, imdbId)
            when (result) {
                is ApiResult.Success ->
                    _uiState.update { it.copy(enrichment = DetailsEnrichmentState(false, result.data)) }
                is ApiResult.HttpError -> {
                    AppLog.w(TAG, "enriched meta $type/$imdbId: ${apiErrorText(result.body, result.code)}")
                    _uiState.update { it.copy(enrichment = DetailsEnrichmentState(false, null)) }
                }
                is ApiResult.NetworkError -> {
                    AppLog.w(TAG, "enriched meta $type/$imdbId: ${result.message}")
                    _uiState.update { it.copy(enrichment = DetailsEnrichmentState(false, null)) }
                }
            }
        }
    }

    /**
     * Without a device token the job returns before touching state, so neither the loading flag
     * nor the error flag is set.
     */
    fun loadSimilarTitles(type: String, imdbId: String) {
        similarJob?.cancel()
        similarJob = viewModelScope.launch {
            val deviceToken = userSettingsRepository.deviceToken.first() ?: return@launch
            _uiState.value = _uiState.value.copy(similarTitlesLoading = true, similarTitlesError = false)
            val languageCode = tmdbLanguageCode()
            // A language is sent only on a non-English locale.
            val language = if (!isEnglishLocale()) languageCode else null
            val result = httpClient.getSimilarTitles(deviceToken, type, imdbId, language)
            // Hidden ids are read after the reply, so the list is filtered against the current
            // set. Titles hidden later are removed by the init collector.
            val hiddenIds = userSettingsRepository.hiddenIds.first()
            when (result) {
                is ApiResult.Success ->
                    _uiState.value = _uiState.value.copy(
                        similarTitles = filterHidden(result.data.metas, hiddenIds.toSet()),
                        similarTitlesLoading = false,
                    )
                is ApiResult.HttpError, is ApiResult.NetworkError ->
                    _uiState.value = _uiState.value.copy(similarTitlesLoading = false, similarTitlesError = true)
            }
        }
    }

    /**
     * There are four paths: series or not, and keep or rebuild. Keeping copies the current state
     * and swaps the meta, adjusting season and episode for a series. Rebuilding starts a fresh
     * state and carries over what withDrillInsFrom takes from the current one.
     */
    private fun applyMeta(
        meta: Meta,
        keepEpisodeSelection: Boolean,
        initialSeason: Int?,
    ) {
        val isSeries = meta.isSeriesShaped()
        val vids = meta.videos

        if (isSeries) {
            val seasons = computeSeasons(vids)
            val allEpisodes = buildAllEpisodes(vids, seasons)
            // The selected season stays if it still exists, with fallback to 1, then to the first
            // listed season. The selected episode is matched again by id and becomes null if it is
            // gone.
            if (keepEpisodeSelection) {
                val current = _uiState.value
                val sel = current.selectedSeason
                val season = when {
                    sel != null && sel in seasons -> current.selectedSeason
                    1 in seasons -> 1
                    else -> seasons.firstOrNull()
                }
                val selected = current.selectedEpisode?.let { ep ->
                    allEpisodes.firstOrNull { it.id == ep.id }
                }
                _uiState.value = current.copy(
                    meta = meta,
                    seasons = seasons,
                    selectedSeason = season,
                    allEpisodes = allEpisodes,
                    selectedEpisode = selected,
                )
            } else {
                val season = when {
                    // The requested season is used only if it exists. For example, initialSeason 3
                    // with seasons [1, 2] lands on 1.
                    initialSeason != null && initialSeason in seasons -> initialSeason
                    1 in seasons -> 1
                    else -> seasons.firstOrNull()
                }
                _uiState.value = DetailsUiState(
                    isLoading = false,
                    meta = meta,
                    seasons = seasons,
                    selectedSeason = season,
                    allEpisodes = allEpisodes,
                    selectedEpisode = null,
                    focusedEpisodeIndex = null,
                ).withDrillInsFrom(_uiState.value)
            }
        } else if (keepEpisodeSelection) {
            _uiState.value = _uiState.value.copy(meta = meta)
        } else {
            _uiState.value = DetailsUiState(isLoading = false, meta = meta).withDrillInsFrom(_uiState.value)
        }
        // The meta's type and id can differ from the context, so the reaction key is computed
        // again.
        applyCachedReaction()
    }

    /**
     * Needs a loaded context and runs one switch at a time. A null provider is passed through to
     * the repository as it is.
     */
    fun switchEpisodeProvider(provider: String?, episodeId: Long?) {
        val context = lastContext ?: return
        if (_uiState.value.providerSwitchInFlight) return
        viewModelScope.launch {
            _uiState.update { it.copy(providerSwitchInFlight = true) }
            try {
                val meta = metaRepository.getMeta(
                    context.type,
                    context.id,
                    episodeProvider = provider,
                    isCurrent = { lastContext == context },
                ).getOrNull()?.meta?.let { it.withNormalizedId() }
                // If the user has moved to another title, the result is dropped with no error and
                // no landing emitted.
                if (lastContext != context) return@launch
                if (meta == null) {
                    _providerSwitchError.emit(Unit)
                } else {
                    _providerSwitchLanding.emit(applyProviderSwitch(meta, episodeId))
                }
            } finally {
                // This runs on every exit path (success, error, early return or cancellation), so
                // the in-flight flag never stays set.
                _uiState.update { it.copy(providerSwitchInFlight = false) }
            }
        }
    }

    /**
     * A missing key (an unknown title) sets the reaction to null. The state changes only when the
     * cached value differs.
     */
    private fun applyCachedReaction() {
        val key = reactionKey()
        val cached = if (key != null) reactionsRepository.peek(key.first, key.second) else null
        _uiState.update { if (it.reaction != cached) it.copy(reaction = cached) else it }
    }

    /**
     * Prefers the loaded meta's type and id over the raw context, so the key follows the
     * normalized id once it arrives.
     */
    private fun reactionKey(): Pair<String, String>? {
        val ctx = lastContext ?: return null
        val meta = _uiState.value.meta
        val type = meta?.type ?: ctx.type
        val id = meta?.id ?: ctx.id
        return if (isKnownTitle(type, id)) type to id else null
    }

    /** Set/toggle the heart. Writes through to backend (if signed in) and cache. */
    fun setReaction(value: Int?) {
        // The update is optimistic: the new value shows at once. If the write fails and the same
        // title is still open, the previous value is restored. For example, previous 1, set to
        // null, write fails: the heart goes back to 1.
        val (type, id) = reactionKey() ?: return
        if (_uiState.value.reaction == value) return
        val previous = _uiState.value.reaction
        // Snapshot the request context — a reply landing after navigation must
        // not be applied over a newer title's reaction.
        val ctx = lastContext
        _uiState.update { it.copy(reaction = value) }
        viewModelScope.launch {
            val ok = reactionsRepository.set(type, id, value)
            if (!ok && lastContext == ctx) {
                _uiState.update { it.copy(reaction = previous) }
            }
        }
    }

    /** Loads the last title again from scratch (the error banner's retry). */
    fun retry() {
        // Passes a null initialSeason, so season selection falls back to 1 or the first listed
        // season.
        val context = lastContext ?: return
        // Cleared first, so load() does not skip the repeat.
        lastContext = null
        load(addons, context.type, context.id, null)
    }

    fun dismissError() {
        // Clears both error fields, the general one and the load failure.
        _uiState.update { it.copy(error = null, loadError = null) }
    }

    fun openStreams(target: StreamsTarget) {
        streamsJob?.cancel()
        // Every enabled stream addon is asked at once; each answer adds its group and lowers the
        // pending count, so the picker fills in as the addons reply.
        val streamAddons = addons.filter { it.enabled && (it.resources.isEmpty() || it.supportsResource("stream")) }
        // The per-add-on fetches are children of this job, so cancelling streamsJob stops them
        // all.
        streamsJob = viewModelScope.launch {
            _uiState.update {
                it.copy(streams = DetailsStreamsState(
                    target,
                    addonUrls = streamAddons.map { addon -> addon.url },
                    addonNameByUrl = streamAddons.associate { addon -> addon.url to addonRepository.displayName(addon) },
                    pending = streamAddons.size,
                ))
            }
            streamAddons.forEach { addon ->
                launch {
                    // A failed fetch yields an empty list and is counted like an add-on with no
                    // streams.
                    val streams = addonRepository.fetchStreams(addon.url, target.contentType, target.contentId, emptyMap())
                        .getOrNull()?.streams.orEmpty()
                    _uiState.update { state ->
                        val current = state.streams?.takeIf { it.target == target } ?: return@update state
                        val group = AddonStreamGroup(addon.url, addonRepository.displayName(addon), streams)
                        state.copy(streams = current.copy(
                            groups = if (streams.isEmpty()) current.groups else current.groups + group,
                            pending = (current.pending - 1).coerceAtLeast(0),
                        ))
                    }
                }
            }
        }
    }

    /**
     * Moves the current pick into restoreFocusPick and clears the pick. Returns true only when a
     * pick existed.
     */
    fun reopenStreamsAfterPick(): Boolean {
        val streams = _uiState.value.streams ?: return false
        val pick = streams.pick ?: return false
        _uiState.update { it.copy(streams = streams.copy(pick = null, restoreFocusPick = pick)) }
        return true
    }

    fun clearFocusedSimilarPreview() {
        // cancel(null) is the same as a plain cancel().
        similarPreviewFetchJob?.cancel(null)
        _uiState.value = _uiState.value.copy(focusedSimilarPreview = null)
    }

    /**
     * The reopen functions read once: each returns its breadcrumb and clears it, so a second call
     * returns null or false.
     */
    fun reopenSimilarAfterDetails(): String? = similarReturnItemId.also { similarReturnItemId = null }

    fun reopenCastAfterPerson(): Int? = castReturnPersonId.also { castReturnPersonId = null }

    /** Return-stack consume (collection-movie → Home collection row). */
    fun reopenOnCollectionRow(): Boolean = collectionReturn.also { collectionReturn = false }

    fun reopenExpandedOnChip(): ExpandedChipRef? = expandedReturnChip.also { expandedReturnChip = null }

    fun reopenEpisodesAfterPlay(): EpisodePlay? = episodesReturnPlay.also { episodesReturnPlay = null }

    /**
     * The preview is shown at once and filled in afterwards. A null preview clears focus and stops
     * any backfill. A preview without a type or id is shown with no backfill.
     */
    fun setFocusedSimilarItem(preview: MetaPreview?) {
        if (preview == null) {
            similarPreviewFetchJob?.cancel(null)
            _uiState.value = _uiState.value.copy(focusedSimilarPreview = null)
            return
        }
        _uiState.value = _uiState.value.copy(focusedSimilarPreview = preview)
        val type = preview.type ?: return
        val id = preview.id ?: return
        // The cache is read inside the job, since the lookup suspends.
        similarPreviewFetchJob?.cancel(null)
        similarPreviewFetchJob = viewModelScope.launch {
            // A cached preview is merged in and ends the job, with no network fetch.
            val cached = metaRepository.getCachedPreview(type, id)
            if (cached != null) {
                if (_uiState.value.focusedSimilarPreview?.id == id) {
                    _uiState.value = _uiState.value.copy(focusedSimilarPreview = preview.mergeBackfill(cached))
                }
                return@launch
            }

            // Fetch the full meta only when the preview lacks fields the hero shows.
            val isSeries = type == "series"
            // For example, a movie preview lacking only runtime is fetched, while the same preview
            // for a series counts as complete.
            val complete = !preview.name.isNullOrBlank() &&
                !preview.description.isNullOrBlank() &&
                !preview.logo.isNullOrBlank() &&
                !preview.releaseInfo.isNullOrBlank() &&
                !preview.genres.isNullOrEmpty() &&
                !preview.imdbRating.isNullOrBlank() &&
                !preview.ratings.isNullOrEmpty() &&
                !preview.certification.isNullOrBlank() &&
                (isSeries || !preview.runtime.isNullOrBlank())
            if (complete) return@launch
            fetchSimilarFullMeta(preview)
        }
    }

    fun selectEpisode(video: Video) {
        _uiState.update { it.copy(selectedEpisode = video) }
    }

    /** Follows the episode rail: the season of the first visible episode becomes the selected one. */
    fun syncSeasonToEpisode(index: Int) {
        // An index outside the list, or an episode with no season, changes nothing.
        val season = _uiState.value.allEpisodes.getOrNull(index)?.season ?: return
        if (season != _uiState.value.selectedSeason) highlightSeason(season)
    }

    /** Pre-selects [season] without touching the selected episode. */
    fun highlightSeason(season: Int) {
        // Only selectedSeason changes. There is no series check here, unlike selectSeason.
        _uiState.value = _uiState.value.copy(selectedSeason = season)
    }

    /**
     * Ignored until a series-shaped meta is loaded. Picking a season clears the selected episode,
     * the focused index and the autoFocusEpisode flag.
     */
    fun selectSeason(season: Int) {
        val meta = uiState.value.meta
        if (meta == null || !meta.isSeriesShaped()) return
        _uiState.value = _uiState.value.copy(
            selectedSeason = season,
            selectedEpisode = null,
            focusedEpisodeIndex = null,
            autoFocusEpisode = false,
        )
    }
}
