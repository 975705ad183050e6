/*
 * Holds the library screen's state and a set of flows derived from continue watching (CW). Library
 * items and the active profile combine into the CW list, and every change to that list or to the
 * enrichment limit starts a resolve pass. Each pass records resolved metas, publishes background,
 * name and badge maps, and can move a finished returning series back into CW. Focusing a tile
 * updates the state at once, then fills in details from the cache or from a fetch that waits for
 * focus to settle. User actions each run in a coroutine that writes the item to the repository
 * before pushing it to the sync service. A change of locale clears the cached previews and all CW
 * state.
 */
package app.selvivia.androidtv.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.CwEnrichmentRepository
import app.selvivia.androidtv.data.LibraryRepositoryImpl
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.ReactionsRepository
import app.selvivia.androidtv.data.buddytaste.RecommendationVerdict
import app.selvivia.androidtv.data.SavedCollectionRepository
import app.selvivia.androidtv.data.SyncService
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.data.WatchlistRepositoryImpl
import app.selvivia.androidtv.domain.model.LibraryItem
import kotlin.coroutines.cancellation.CancellationException
import app.selvivia.androidtv.domain.series.SeriesProgressMutator
import app.selvivia.androidtv.domain.model.UpcomingItem
import app.selvivia.androidtv.domain.model.findNextAvailableEpisode
import app.selvivia.androidtv.domain.model.SeriesState
import app.selvivia.androidtv.domain.model.seriesPlaybackState
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.domain.stremio.mergeBackfill
import app.selvivia.androidtv.domain.stremio.toPreview
import app.selvivia.androidtv.domain.stremio.withLocalizedPoster
import app.selvivia.androidtv.domain.stremio.withNormalizedId
import app.selvivia.androidtv.domain.stremio.withoutLocalizableText
import app.selvivia.androidtv.utils.AIR_DATE_PIVOT_ZONE
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.isEnglishLocale
import app.selvivia.androidtv.utils.midnightOnReleaseEpoch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * The watchlist and saved-collection repositories are plain constructor parameters that are only
 * read by property initializers, so they are not kept as fields.
 */
class LibraryViewModel(
    application: Application,
    private val metaRepository: MetaRepository,
    internal val cwEnrichmentRepository: CwEnrichmentRepository,
    internal val userSettingsRepository: UserSettingsRepositoryImpl,
    internal val libraryRepository: LibraryRepositoryImpl,
    watchlistRepository: WatchlistRepositoryImpl,
    internal val syncService: SyncService,
    savedCollectionRepository: SavedCollectionRepository,
    val reactionsRepository: ReactionsRepository
) : AndroidViewModel(application) {

    /**
     * Locale tag seen by the last CW pass; when a pass sees a different tag, all CW maps are
     * cleared. It starts null, so the first pass always takes that branch.
     */
    private var cwLocaleTag: String? = null
    /**
     * Locale tag for which _enrichedPreviews were gathered; when the uiState collector sees a
     * different tag, the previews and both id sets are reset.
     */
    private var enrichedLocaleTag: String? = null
    /**
     * The single pending focus job; setFocusedItem cancels it before starting a new one, so only
     * the latest focus can write details.
     */
    private var metaFetchJob: Job? = null

    /**
     * Starts on the Movies filter sorted by DateAdded, out of four filters and two sort options.
     */
    private val _uiState = MutableStateFlow(
        LibraryUiState(
            filters = listOf(
                LibraryFilter.Movies,
                LibraryFilter.Series,
                LibraryFilter.MyWatchlists,
                LibraryFilter.WatchHistory
            ),
            selectedFilter = LibraryFilter.Movies,
            sortOptions = listOf(LibrarySort.DateAdded, LibrarySort.LastWatched),
            selectedSort = LibrarySort.DateAdded
        )
    )
    val uiState: StateFlow<LibraryUiState> = _uiState.asStateFlow()

    /**
     * Becomes true once the repository emits its first item map, and is never set back to false.
     */
    private val _isLibraryLoaded = MutableStateFlow(false)

    /**
     * Previews found in the meta cache, keyed by item id and filled by the uiState collector in
     * the first init block.
     */
    private val _enrichedPreviews = MutableStateFlow<Map<String, MetaPreview>>(emptyMap())
    val enrichedPreviews: StateFlow<Map<String, MetaPreview>> = _enrichedPreviews.asStateFlow()
    /**
     * Ids in either set are skipped by the cache lookup; both sets are cleared when the locale
     * changes.
     */
    private val enrichInFlight = mutableSetOf<String>()
    private val enrichFailed = mutableSetOf<String>()
    /**
     * Holds only non-blank backgrounds, added one at a time as resolve results arrive and pruned
     * when items leave CW.
     */
    private val _cwBackgrounds = MutableStateFlow<Map<String, String>>(emptyMap())
    val cwBackgrounds: StateFlow<Map<String, String>> = _cwBackgrounds.asStateFlow()
    private val _cwNames = MutableStateFlow<Map<String, String>>(emptyMap())
    val cwNames: StateFlow<Map<String, String>> = _cwNames.asStateFlow()
    // Release instant of the current episode per CW series, keyed by imdb id.
    private val _cwEpisodeReleasedAt = MutableStateFlow<Map<String, Long>>(emptyMap())
    val cwEpisodeReleasedAt: StateFlow<Map<String, Long>> = _cwEpisodeReleasedAt.asStateFlow()
    /**
     * Series whose current episode is episode one of a season above 1.
     */
    private val _cwNewSeasonIds = MutableStateFlow<Set<String>>(emptySet())
    val cwNewSeasonIds: StateFlow<Set<String>> = _cwNewSeasonIds.asStateFlow()
    /**
     * Series whose current episode is episode one of season 1.
     */
    private val _cwSeriesPremiereIds = MutableStateFlow<Set<String>>(emptySet())
    val cwSeriesPremiereIds: StateFlow<Set<String>> = _cwSeriesPremiereIds.asStateFlow()
    /**
     * Holds only counts above zero.
     */
    private val _cwUnwatchedCounts = MutableStateFlow<Map<String, Int>>(emptyMap())
    val cwUnwatchedCounts: StateFlow<Map<String, Int>> = _cwUnwatchedCounts.asStateFlow()
    private val _cwEpisodeVideos = MutableStateFlow<Map<String, Video>>(emptyMap())
    val cwEpisodeVideos: StateFlow<Map<String, Video>> = _cwEpisodeVideos.asStateFlow()
    // Non-blank episode thumbnails per CW series, keyed by imdb id.
    private val _cwEpisodeStills = MutableStateFlow<Map<String, String>>(emptyMap())
    val cwEpisodeStills: StateFlow<Map<String, String>> = _cwEpisodeStills.asStateFlow()

    /**
     * Number of CW items a pass may resolve. It starts at 25 and is raised only by
     * requestCwEnrichmentUpTo; each raise starts a new pass.
     */
    private val _cwEnrichLimit = MutableStateFlow(25)
    // Resolved metas of the CW series, keyed by imdb id.
    val cwResolvedMetas = ConcurrentHashMap<String, Meta>()
    // Video ids that were last sent for resolving, keyed by imdb id; an item is resolved
    // again only when its video ids change.
    val cwAttemptedVideoIds = ConcurrentHashMap<String, List<String>>()

    /**
     * Written by refreshUpcomingItems from the Default-dispatcher collector below.
     */
    internal val _upcomingItems = MutableStateFlow<List<UpcomingItem>>(emptyList())
    val upcomingItems: StateFlow<List<UpcomingItem>> = _upcomingItems.asStateFlow()

    /**
     * Init blocks and property initializers run in declaration order, so this block may only use
     * the fields declared above it.
     */
    init {
        viewModelScope.launch {
            // Suspends until the repository emits its first item map.
            libraryRepository.items.first()
            _isLibraryLoaded.value = true
        }
        viewModelScope.launch {
            // On each state emission: reset enrichment if the locale changed, then look up cached
            // previews for ids that are not yet known. The locale is read only here, so a change
            // goes unnoticed until uiState next emits.
            uiState.collect { state ->
                val localeTag = Locale.getDefault().toLanguageTag()
                if (localeTag != enrichedLocaleTag) {
                    enrichedLocaleTag = localeTag
                    enrichInFlight.clear()
                    enrichFailed.clear()
                    _enrichedPreviews.value = emptyMap()
                }
                // Items without an id or type are skipped. A lookup that returns null marks
                // nothing, so that id is looked up again on the next emission.
                val cached = state.items.mapNotNull { preview ->
                    val id = preview.id ?: return@mapNotNull null
                    val type = preview.type ?: return@mapNotNull null
                    if (id in enrichInFlight || id in enrichFailed || id in _enrichedPreviews.value) {
                        return@mapNotNull null
                    }
                    metaRepository.getCachedPreview(type, id)?.let { id to it }
                }
                // Skips the update when the lookup found nothing new.
                if (cached.isNotEmpty()) {
                    _enrichedPreviews.update { it + cached }
                }
            }
        }
    }

    val allItems: StateFlow<Map<String, LibraryItem>> = libraryRepository.items

    val savedCollections = savedCollectionRepository.collections

    /**
     * Stays null until an active profile exists, which lets consumers tell "not loaded yet" apart
     * from an empty CW list. Eagerly starts collecting as soon as the view model is built.
     */
    val continueWatchingItems: StateFlow<List<LibraryItem>?> =
        combine(
            allItems,
            userSettingsRepository.activeProfile
        ) { items, profile ->
            if (profile == null) return@combine null
            continueWatchingList(items, profile.settings)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Must stay below allItems and continueWatchingItems; an init block placed above them would
     * read those properties before they are assigned.
     */
    init {
        // The upcoming list is computed on the Default dispatcher. distinctUntilChanged drops
        // library changes that leave the derived inputs equal. collectLatest cancels a refresh
        // that is still running when new inputs arrive. lastLocaleTag keeps its value across
        // refreshes within this coroutine.
        viewModelScope.launch(Dispatchers.Default) {
            val lastLocaleTag = Ref.ObjectRef<String?>()
            combine(allItems, userSettingsRepository.activeProfile.filterNotNull()) { items, profile ->
                upcomingInputs(items, profile.settings)
            }.distinctUntilChanged().collectLatest { inputs -> refreshUpcomingItems(inputs, lastLocaleTag) }
        }
        viewModelScope.launch {
            // Reruns enrichment whenever the CW list or the limit changes, and collectLatest
            // cancels an unfinished pass. The locale tag is read at the start of each pass.
            combine(continueWatchingItems.filterNotNull(), _cwEnrichLimit) { items, limit -> items to limit }
                .collectLatest { (items, limit) ->
                    runCwEnrichmentPass(items, Locale.getDefault().toLanguageTag(), limit)
                }
        }
        viewModelScope.launch {
            // drop(1) skips the profile current at start-up, so only a real switch clears the
            // resolve state. The next pass then resolves every item again, but only once the CW
            // list or the limit emits.
            userSettingsRepository.activeProfile.map { it?.id }.distinctUntilChanged().drop(1).collect {
                cwResolvedMetas.clear()
                cwAttemptedVideoIds.clear()
            }
        }
    }

    val watchlists = watchlistRepository.watchlists

    /**
     * Picks the timestamp used for default ordering: last watched for WatchHistory, time added to
     * the library for Movies and Series, and time added to the watchlist for MyWatchlists.
     */
    private fun defaultSortKey(item: LibraryItem, filter: LibraryFilter): Long = when (filter) {
        LibraryFilter.WatchHistory -> item.lastWatchedAt
        LibraryFilter.Movies, LibraryFilter.Series -> item.inLibraryAt
        LibraryFilter.MyWatchlists -> item.inWatchlistAt
    }

    /**
     * Fills in the focused item's details, from the cache first and otherwise from the network.
     * Items with no type, collection items and items with no id are ignored. Because focus can
     * move during any suspension, every write first checks that this id is still the focused one.
     */
    internal suspend fun fetchFullMeta(item: MetaPreview) {
        val type = item.type
        if (type == null || type == "collection") return
        val id = item.id ?: return
        val enLocale = isEnglishLocale()

        // A cache hit ends the method, so no network fetch is made.
        val cached = metaRepository.getCachedPreview(type, id)
        if (cached != null) {
            if (_uiState.value.focusedItem?.id == id) {
                // On English the incoming item is combined with the cached preview through
                // mergeBackfill; on other locales the cached preview replaces it outright.
                val merged = if (enLocale) item.mergeBackfill(cached) else cached
                _uiState.value = _uiState.value.copy(
                    items = withLocalizedPoster(type, id, if (enLocale) null else cached.poster, _uiState.value.items),
                    focusedItem = merged,
                )
            }
            return
        }

        // A failed result and a null meta both end up as null here.
        val meta = metaRepository.getMetaPreview(type, id).getOrNull()?.meta?.withNormalizedId()
        if (meta == null) {
            // Mark the focused item as loaded so the details don't wait on a failed fetch.
            if (_uiState.value.focusedItem?.id == id) {
                _uiState.value = _uiState.value.copy(focusedItem = item.copy(enriched = true))
            }
            return
        }

        val fullPreview = meta.toPreview()
        // On other locales the fetched preview replaces the item and is flagged as enriched; on
        // English it is combined with the item through mergeBackfill.
        val focused = if (enLocale) item.mergeBackfill(fullPreview) else fullPreview.copy(enriched = true)
        if (_uiState.value.focusedItem?.id == id) {
            _uiState.value = _uiState.value.copy(
                items = withLocalizedPoster(type, id, if (enLocale) null else fullPreview.poster, _uiState.value.items),
                focusedItem = focused,
            )
        }
    }

    // Moves a returning series back into continue watching once its next episode is out,
    // and pushes the updated item to the sync service.
    private suspend fun resurfaceIfNewEpisode(item: LibraryItem, meta: Meta?, midnightOnRelease: Boolean) {
        // Only a finished run (IDLE) comes back; a cursor in progress or next up is already where it should be.
        if (seriesPlaybackState(item)?.state != SeriesState.IDLE) return
        // A cheap first check uses the meta already at hand: it needs a Returning Series that has
        // a next available episode after the current video. Only when that check passes is a fresh
        // meta fetched.
        val hasNextEpisode = if (meta != null && meta.status == "Returning Series") {
            val videos = meta.videos
            findNextAvailableEpisode(videos, item.resolveCurrentVideo(videos)?.id) != null
        } else {
            false
        }
        if (!hasNextEpisode) return

        // Status and next episode are checked again against freshly fetched meta before the item
        // is changed.
        val freshMeta = metaRepository.getMeta(item.type, item.imdbId).getOrNull()?.meta
        if (freshMeta == null) {
            AppLog.w("Resurface", "${item.name} (${item.imdbId}): no meta, skipping", null)
            return
        }
        val status = freshMeta.status
        AppLog.w(
            "Resurface",
            "${item.name} (${item.imdbId}): status=$status, currentVideoId=${item.currentVideoId}",
            null
        )
        if (status != "Returning Series") {
            AppLog.w("Resurface", "${item.name}: not Returning Series, skipping", null)
            return
        }
        val videos = freshMeta.videos
        val nextEpisode = findNextAvailableEpisode(videos, item.resolveCurrentVideo(videos)?.id)
        AppLog.w(
            "Resurface",
            "${item.name} (${item.imdbId}): findNextAvailableEpisode \u2192 ${nextEpisode?.id ?: "null"} (released=${nextEpisode?.released})",
            null
        )
        if (nextEpisode == null) return

        val released = nextEpisode.released
        // The CW pass passes true. Otherwise the date part before 'T' is parsed, moved to the
        // following day and taken at start of day in the pivot zone, in epoch seconds. A date that
        // cannot be parsed gives null.
        val releaseEpoch = if (midnightOnRelease) {
            midnightOnReleaseEpoch(released)
        } else {
            // Start of the day after the release date in the air-date pivot zone.
            val zone = AIR_DATE_PIVOT_ZONE
            released
                ?.let { runCatching { LocalDate.parse(it.substringBefore('T')) }.getOrNull() }
                ?.plusDays(1)
                ?.atStartOfDay(zone)
                ?.toEpochSecond()
        }
        // A missing or unparseable release date falls back to the current time, in epoch seconds
        // like the other timestamps.
        val lastWatchedAt = releaseEpoch ?: (System.currentTimeMillis() / 1000)
        val resurfaced = item.copy(
            timeOffset = 1L,
            currentVideoId = nextEpisode.id,
            currentEpisodeTitle = nextEpisode.title,
            lastWatchedAt = lastWatchedAt,
            currentEpisodeId = nextEpisode.episodeId,
        )
        // The item is saved locally first. The push below needs a device token and a non-empty
        // profile key; when either is missing, the change stays local only.
        libraryRepository.upsertItem(resurfaced)

        val deviceToken = userSettingsRepository.deviceToken.first()
        val profile = userSettingsRepository.activeProfile.first() ?: return
        val profileKey = profile.profileKey
        if (profileKey == null || deviceToken == null || profileKey.isEmpty()) return
        syncService.pushLibraryItem(profileKey, deviceToken, resurfaced)
    }

    /**
     * Resolves metas for the first `limit` CW items and publishes the maps derived from them. It
     * is cancelled by collectLatest when a newer list or limit arrives.
     */
    private suspend fun runCwEnrichmentPass(items: List<LibraryItem>, localeTag: String, limit: Int) {
        // A locale change invalidates everything resolved so far.
        if (localeTag != cwLocaleTag) {
            cwLocaleTag = localeTag
            cwResolvedMetas.clear()
            cwAttemptedVideoIds.clear()
            _cwBackgrounds.value = emptyMap()
            _cwNames.value = emptyMap()
            _cwEpisodeReleasedAt.value = emptyMap()
            _cwNewSeasonIds.value = emptySet()
            _cwSeriesPremiereIds.value = emptySet()
            _cwUnwatchedCounts.value = emptyMap()
            _cwEpisodeVideos.value = emptyMap()
            _cwEpisodeStills.value = emptyMap()
        }

        // Drop state of items that have left continue watching.
        val liveIds = items.mapTo(LinkedHashSet()) { it.imdbId }
        // retainAll on the key view removes the matching entries from the maps themselves.
        cwResolvedMetas.keys.retainAll(liveIds)
        cwAttemptedVideoIds.keys.retainAll(liveIds)
        // The current map is kept when every key is still live, so nothing changes when no item
        // has left CW.
        _cwBackgrounds.update { current ->
            if (current.keys.all { it in liveIds }) current else current.filterKeys { it in liveIds }
        }
        _cwNames.update { current ->
            if (current.keys.all { it in liveIds }) current else current.filterKeys { it in liveIds }
        }
        // Badges are published from metas resolved in earlier passes before any new resolving
        // starts, so known items show badges right away.
        publishCwBadgeMaps(deriveCwBadgeResults(items))

        // Only the first `limit` items are considered. An item is skipped when its video ids equal
        // those recorded at its last result. Example: with 40 items and limit 25, items beyond the
        // 25th are never resolved in this pass.
        val toResolve = items.take(limit).filter { item ->
            cwAttemptedVideoIds[item.imdbId] != item.toCwNeed(false).videoIds
        }
        if (toResolve.isEmpty()) return

        AppLog.w("MetaResolve", "CW pass start n=${items.size} limit=$limit resolve=${toResolve.size}", null)
        val startedAt = System.currentTimeMillis()
        // Video ids are recorded only when a result arrives in the callback, so an item that gets
        // no result is tried again in the next pass.
        val attemptedVideoIds = toResolve.associate { it.imdbId to it.toCwNeed(false).videoIds }
        val seriesById = toResolve
            .filter { it.type == "series" && it.currentVideoId != null }
            .associateBy { it.imdbId }
        val firstResult = AtomicBoolean(false)
        val resolved = cwEnrichmentRepository.resolve(toResolve.map { it.toCwNeed(false) }, "cw") { imdbId, meta ->
            if (firstResult.compareAndSet(false, true)) {
                AppLog.w("MetaResolve", "CW first result in ${System.currentTimeMillis() - startedAt}ms", null)
            }
            cwResolvedMetas[imdbId] = meta
            attemptedVideoIds[imdbId]?.let { cwAttemptedVideoIds[imdbId] = it }
            meta.background?.takeIf { it.isNotBlank() }?.let { background ->
                _cwBackgrounds.update { it + (imdbId to background) }
            }
            meta.name?.takeIf { it.isNotBlank() }?.let { name ->
                _cwNames.update { it + (imdbId to name) }
            }
            // The resurface check runs in its own viewModelScope coroutine, so it is not a child
            // of this pass and keeps running if collectLatest cancels the pass.
            seriesById[imdbId]?.let { series ->
                viewModelScope.launch { resurfaceIfNewEpisode(series, meta, true) }
            }
        }

        // Recomputed after the resolve so the badges include this pass's results.
        publishCwBadgeMaps(deriveCwBadgeResults(items))
        AppLog.w(
            "MetaResolve",
            "CW pass done n=${items.size} resolve=${toResolve.size} series=${seriesById.size} " +
                "resolved=${resolved.size} in ${System.currentTimeMillis() - startedAt}ms",
            null
        )
    }

    /**
     * Only series with a current video and a resolved meta produce a badge; all other items are
     * left out.
     */
    private fun deriveCwBadgeResults(items: List<LibraryItem>): List<BadgeInfo> =
        items.filter { it.type == "series" && it.currentVideoId != null }
            .mapNotNull { item -> cwResolvedMetas[item.imdbId]?.let { meta -> deriveBadgeInfo(item, meta) } }

    /**
     * Each map is rebuilt in full from the badges, so a series that has no badge drops out of
     * every map. A null season counts as 0 and so never marks a new season.
     */
    private fun publishCwBadgeMaps(badges: List<BadgeInfo>) {
        _cwEpisodeReleasedAt.value = badges.mapNotNull { badge -> badge.releasedEpoch?.let { badge.imdbId to it } }.toMap()
        _cwSeriesPremiereIds.value = badges.filter { it.isEpisodeOne && it.season == 1 }.map { it.imdbId }.toSet()
        _cwNewSeasonIds.value = badges.filter { it.isEpisodeOne && (it.season ?: 0) > 1 }.map { it.imdbId }.toSet()
        _cwUnwatchedCounts.value = badges.filter { it.unwatchedCount > 0 }.associate { it.imdbId to it.unwatchedCount }
        _cwEpisodeVideos.value = badges.associate { it.imdbId to it.episodeVideo }
        _cwEpisodeStills.value = badges.mapNotNull { badge -> badge.episodeVideo.thumbnail?.takeIf { it.isNotBlank() }?.let { badge.imdbId to it } }.toMap()
    }

    // Raises the CW enrichment limit to cover the given number of items plus some lookahead,
    // rounded down to a multiple of 25. The limit never shrinks.
    fun requestCwEnrichmentUpTo(itemCount: Int) {
        val clamped = itemCount.coerceAtLeast(0)
        // Example: 10 gives (10 + 35) / 25 * 25 = 25, 20 gives 50, 40 gives 75, and a negative
        // count is clamped to 0 and gives 25.
        val target = (clamped + 35) / 25 * 25
        // maxOf keeps the limit from shrinking. An equal value does not make the StateFlow emit,
        // so it starts no new pass.
        _cwEnrichLimit.update { maxOf(it, target) }
    }

    /** Marks a series as dropped, so it leaves continue watching until watched again. */
    fun dropShow(imdbId: String) {
        viewModelScope.launch { LibraryViewModelDropShowLambda(this@LibraryViewModel, imdbId, 0).invokeSuspend() }
    }

    /** Marks a movie watched, or every released episode of a series; unknown items are added. */
    fun markWatched(imdbId: String, type: String, name: String, poster: String?, derivedAge: Int?) {
        viewModelScope.launch {
            // An item that is not in the library is built from the arguments.
            val item = libraryRepository.getItem(imdbId)
                ?: LibraryItem(imdbId = imdbId, type = type, name = name, poster = poster, derivedAge = derivedAge)
            // Episode data is fetched only for series. A failed fetch or an empty video list falls
            // back to setting the plain watched flag.
            val videos = if (type == "series") metaRepository.getMeta(type, imdbId).getOrNull()?.meta?.videos else null
            val updated = if (videos.isNullOrEmpty()) item.copy(watched = true)
                else SeriesProgressMutator.markSeriesWatched(item, videos)
            libraryRepository.upsertItem(updated)
            pushItem(updated)
        }
    }

    /** Marks the series' current episode watched and moves its cursor on. */
    fun markEpisodeWatched(itemId: String) {
        viewModelScope.launch {
            val item = libraryRepository.getItem(itemId) ?: return@launch
            if (item.type != "series") return@launch
            val videoId = item.currentVideoId ?: return@launch
            // CancellationException is rethrown so that cancelling the coroutine is not caught by
            // the generic handler; any other exception is logged and the action is dropped.
            val metaResult = try {
                metaRepository.getMeta(item.type, itemId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLog.w("LibraryVM", "markCurrentEpisodeWatched: meta fetch threw for $itemId: ${e.message}", null)
                return@launch
            }
            // A failed result and an empty video list are both logged and skipped, leaving the
            // item unchanged.
            val videos = metaResult.getOrNull()?.meta?.videos
            if (videos.isNullOrEmpty()) {
                AppLog.w(
                    "LibraryVM",
                    "markCurrentEpisodeWatched: no videos for $itemId, skipping (${metaResult.exceptionOrNull()?.message ?: "meta null/empty"})",
                    null
                )
                return@launch
            }
            val updated = SeriesProgressMutator.markEpisodeWatched(item, videoId, videos)
            libraryRepository.upsertItem(updated)
            pushItem(updated)
        }
    }

    /** Takes the item out of continue watching until it is watched again. */
    fun removeFromContinueWatching(imdbId: String) {
        viewModelScope.launch {
            val item = libraryRepository.getItem(imdbId) ?: return@launch
            // The dismissal time is stored in epoch seconds.
            val updated = item.copy(dismissedFromCWAt = System.currentTimeMillis() / 1000)
            libraryRepository.upsertItem(updated)
            pushItem(updated)
        }
    }

    /** Stops asking the confirmation named [key] for the active profile. */
    fun suppressConfirm(key: String) {
        viewModelScope.launch {
            val profile = userSettingsRepository.activeProfile.first() ?: return@launch
            userSettingsRepository.updateProfileSettings(profile.id, markDirty = true) {
                // A key that is already suppressed returns the settings unchanged, so the list
                // never holds duplicates.
                if (key in it.suppressedConfirms) it else it.copy(suppressedConfirms = it.suppressedConfirms + key)
            }
        }
    }

    /** Pushes the item when there is a device token and a non-empty profile key. */
    private suspend fun pushItem(item: LibraryItem) {
        // Returns quietly without a device token; a null or empty profile key also skips the push.
        val token = userSettingsRepository.deviceToken.first() ?: return
        val profileKey = userSettingsRepository.activeProfile.first()?.profileKey
        if (!profileKey.isNullOrEmpty()) syncService.pushLibraryItem(profileKey, token, item)
    }

    /** Clears the item's watched state; [clearProgress] also drops its playback position. */
    fun markUnwatched(imdbId: String, clearProgress: Boolean) {
        viewModelScope.launch { markAsUnwatched(imdbId, clearProgress) }
    }

    /** The active profile's verdict on a recommended item, from the reactions cache. */
    fun recommendationVerdict(itemId: String): RecommendationVerdict? =
        reactionsRepository.peek("recommendation", itemId)?.let { RecommendationVerdict.fromReaction(it) }

    fun setRecommendationVerdict(itemId: String, verdict: RecommendationVerdict) {
        viewModelScope.launch { reactionsRepository.set("recommendation", itemId, verdict.reaction) }
    }

    /** Hides a title for the active profile. */
    fun hideTitle(imdbId: String) {
        viewModelScope.launch { LibraryViewModelHideTitleLambda(this@LibraryViewModel, imdbId, 1).invokeSuspend() }
    }

    /**
     * The new focus is shown at once, and the details arrive later from the cache or a fetch.
     */
    fun setFocusedItem(item: MetaPreview) {
        val enLocale = isEnglishLocale()
        // Outside the English locale the tile's text isn't shown until localized data arrives.
        _uiState.value = _uiState.value.copy(focusedItem = if (enLocale) item else item.withoutLocalizableText())

        val id = item.id ?: return
        val type = item.type ?: return

        // getCachedPreview suspends, so the cache lookup runs in the same job as the debounced
        // fetch; a newer focus cancels both.
        metaFetchJob?.cancel()
        metaFetchJob = viewModelScope.launch {
            metaRepository.getCachedPreview(type, id)?.let { enriched ->
                val sourceForPoster = if (enLocale) item.mergeBackfill(enriched) else enriched
                _uiState.value = _uiState.value.copy(
                    items = withLocalizedPoster(type, id, if (enLocale) null else enriched.poster, _uiState.value.items),
                    focusedItem = sourceForPoster,
                )
                return@launch
            }

            // On the English locale a preview that already carries every detail needs no fetch;
            // series don't require a runtime, movies do.
            if (enLocale && !item.background.isNullOrBlank() && !item.name.isNullOrBlank() &&
                !item.description.isNullOrBlank() && !item.logo.isNullOrBlank() &&
                !item.releaseInfo.isNullOrBlank() && !item.genres.isNullOrEmpty() &&
                !item.imdbRating.isNullOrBlank() && !item.ratings.isNullOrEmpty() &&
                !item.certification.isNullOrBlank() &&
                (type == "series" || !item.runtime.isNullOrBlank())
            ) return@launch

            // Debounce metadata fetching while focus moves quickly: the fetch runs only if focus
            // stays put for 500 ms.
            delay(500)
            fetchFullMeta(item)
        }
    }
}
