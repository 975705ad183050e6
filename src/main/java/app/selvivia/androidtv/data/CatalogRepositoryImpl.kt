/*
 * Serves catalog rows for the active profile by reading per-profile catalog definitions, screens
 * and hubs from a preferences DataStore, fetching content from addons or from the backend's
 * id-list and similar-title endpoints, and caching the results in a content cache store keyed by
 * profile, definition and media-type scope. fetchContent and fetchGridContent first wait for the
 * lazy schema check started in init, then choose between a fresh hit, serving stale data while
 * revalidating in the background, a blocking refetch that falls back to the expired entry, and a
 * plain miss. The shared refreshingKeys set ensures only one background revalidation runs per key.
 * Cached and fresh id lists both pass through serveGrid, which applies age filtering, reaction
 * filtering, deduplication and a size cap before building previews. Local sources (library,
 * watchlist, saved collections) bypass the cache and are served as live flows built from their
 * repositories.
 */
package app.selvivia.androidtv.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.AgeFilter
import app.selvivia.androidtv.domain.model.AgeFilterMatcher
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.domain.model.isUnrestricted
import app.selvivia.androidtv.domain.repository.CatalogContent
import app.selvivia.androidtv.domain.repository.CatalogRepository
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.SyncCatalogContentItem
import app.selvivia.androidtv.network.SyncCatalogContentResponse
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.filterHidden
import app.selvivia.androidtv.ui.screens.search.SearchCatalogEntry
import app.selvivia.androidtv.ui.screens.search.SearchRowState
import app.selvivia.androidtv.utils.filterItemsForMediaType
import app.selvivia.androidtv.utils.isEnglishLocale
import app.selvivia.androidtv.utils.isRecommendationFeed
import app.selvivia.androidtv.utils.reactionListingValue
import app.selvivia.androidtv.utils.tmdbLanguageCode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.util.concurrent.ConcurrentHashMap

/**
 * Catalog repository that combines settings, network, addon, meta, local-list and reaction
 * repositories with two cache stores; all background work is launched in the injected scope, so it
 * can outlive the calling screen.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class CatalogRepositoryImpl(
	val context: Context,
	val userSettingsRepository: UserSettingsRepositoryImpl,
	val httpClient: BackendHttpClient,
	val addonRepository: AddonRepository,
	val metaRepository: MetaRepository,
	val libraryRepository: LibraryRepositoryImpl,
	val watchlistRepository: WatchlistRepositoryImpl,
	val savedCollectionRepository: SavedCollectionRepository,
	val cacheStore: CatalogContentCacheStore,
	val genreScreenCacheStore: GenreScreenCacheStore,
	val scope: CoroutineScope,
	val reactionsRepository: ReactionsRepository,
) : CatalogRepository {

	/**
	 * The bulk refresh launched by invalidateAndRefresh; while it is still active, later calls
	 * clear the caches but do not launch a second refresh.
	 */
	var refreshJob: Job? = null
	/**
	 * ignoreUnknownKeys lets stored or served JSON with extra fields still decode, and
	 * coerceInputValues replaces invalid values with property defaults instead of failing the
	 * whole blob.
	 */
	val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }
	/**
	 * Cache keys with a background revalidation in flight. add returns false when the key is
	 * already present, which is how a second caller knows to skip launching; a concurrent set is
	 * used because callers and launched coroutines touch it from different threads.
	 */
	val refreshingKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()

	// Clears the on-device catalog caches once when the stored schema version is older than 2.
	val schemaReady = scope.async(start = CoroutineStart.LAZY) { ensureCatalogCacheSchema() }

	/**
	 * After start(), schemaReady.await() in any caller returns as soon as the check finishes, or
	 * rethrows its failure, which awaitSchemaReady logs instead of propagating.
	 */
	init {
		// Start the schema check now; readers await it before touching the cache.
		schemaReady.start()
		// This extra await only makes a migration failure appear in the log early; it does not
		// block construction.
		scope.launch { awaitSchemaReady() }
	}

	/**
	 * flatMapLatest drops the previous profile's subscription when the active profile changes. A
	 * missing or undecodable blob silently yields an empty list, and distinctUntilChanged
	 * suppresses re-emission when other keys in the same store change.
	 */
	val definitions: Flow<List<CatalogDefinition>> = userSettingsRepository.activeProfileId
		.flatMapLatest { profileId ->
			context.catalogDefinitionDataStore.data.map { prefs ->
				prefs[definitionsKey(profileId.orEmpty())]
					?.let { raw ->
						runCatching { json.decodeFromString(ListSerializer(CatalogDefinition.serializer()), raw) }
							.getOrNull()
					}
					?: emptyList()
			}
		}
		.distinctUntilChanged()

	/**
	 * Same profile switching as definitions; decodeScreens logs decode failures.
	 */
	val screens: Flow<List<SidebarScreen>> = userSettingsRepository.activeProfileId
		.flatMapLatest { profileId ->
			context.catalogDefinitionDataStore.data.map { prefs -> decodeScreens(prefs, profileId.orEmpty()) }
		}
		.distinctUntilChanged()

	/**
	 * Same profile switching as definitions; decodeHubs logs decode failures.
	 */
	val hubs: Flow<List<Hub>> = userSettingsRepository.activeProfileId
		.flatMapLatest { profileId ->
			context.catalogDefinitionDataStore.data.map { prefs -> decodeHubs(prefs, profileId.orEmpty()) }
		}
		.distinctUntilChanged()

	/** Drops the stored hubs of [profileId]; they come back with the next sync. */
	suspend fun clearHubs(profileId: String) {
		context.catalogDefinitionDataStore.edit { it.clearHubs(this, profileId) }
	}

	/**
	 * A missing key gives an empty list without logging; corrupt JSON is logged and also becomes
	 * empty, so one bad blob cannot break the hubs flow.
	 */
	internal fun decodeHubs(preferences: Preferences, profileId: String): List<Hub> {
		val raw = preferences[hubsKey(profileId)] ?: return emptyList()
		return runCatching { json.decodeFromString(ListSerializer(Hub.serializer()), raw) }
			.onFailure { e -> AppLog.w("CatalogRepo", "Failed to decode cached hubs for $profileId: ${e.message}") }
			.getOrDefault(emptyList())
	}

	internal fun decodeScreens(preferences: Preferences, profileId: String): List<SidebarScreen> {
		val raw = preferences[screensKey(profileId)] ?: return emptyList()
		return runCatching { json.decodeFromString(ListSerializer(SidebarScreen.serializer()), raw) }
			.onFailure { e -> AppLog.w("CatalogRepo", "Failed to decode cached screens for $profileId: ${e.message}") }
			.getOrDefault(emptyList())
	}

	/**
	 * Reads the stored version once; a missing key counts as 0, so a first run also clears the
	 * cache and records 2. The version is written only after cacheStore.clear() returns, so a
	 * clear that throws leaves the old version and the check runs again next time.
	 */
	internal suspend fun ensureCatalogCacheSchema() {
		val current = context.catalogDefinitionDataStore.data
			.map { prefs -> prefs[SCHEMA_VERSION_KEY] ?: 0L }
			.first()
		if (current < 2L) {
			AppLog.w(
				"CatalogRepository",
				"ensureCatalogCacheSchema: bumping $current -> 2, clearing disk cache",
			)
			cacheStore.clear()
			context.catalogDefinitionDataStore.edit { it[SCHEMA_VERSION_KEY] = 2L }
		}
	}

	/**
	 * Cancellation is rethrown so the caller's cancellation is not swallowed; any other migration
	 * failure is only logged, and catalog loading continues against whatever cache exists.
	 */
	suspend fun awaitSchemaReady() {
		try {
			schemaReady.await()
		} catch (e: CancellationException) {
			throw e
		} catch (e: Exception) {
			AppLog.w("CatalogRepository", "schema migration failed; proceeding: ${e.message}")
		}
	}

	/**
	 * One snapshot of profile id and age filter, so the cache key and the filtering in one call
	 * agree even if the profile switches midway.
	 */
	data class AgeFilterContext(val profileId: String, val matcher: AgeFilter)

	/**
	 * Reads the active profile id and its age filter once, so a whole call works on one
	 * consistent snapshot.
	 */
	suspend fun captureContext(): AgeFilterContext {
		/**
		 * first() waits until both flows have emitted; profile is null when no profile matches the
		 * id.
		 */
		val (profileId, profile) = combine(
			userSettingsRepository.activeProfileId,
			userSettingsRepository.profiles,
		) { id, profiles -> id to profiles.find { p -> p.id == id } }.first()
		/**
		 * With no matching profile or no stored filter, a default AgeFilter is used.
		 */
		val ageFilter = profile?.settings?.ageFilter ?: AgeFilter()
		return AgeFilterContext(profileId.orEmpty(), ageFilter)
	}

	/**
	 * Fetch failures surface through getOrThrow, so callers see them as exceptions. When the age
	 * filter is restricted, metas first go through resolveAddonDerivedAges with metaRepository
	 * lookups. Hidden ids are then removed, and every item is marked unlocalized. Nothing is
	 * cached here.
	 */
	suspend fun fetchAddonContent(
		ctx: AgeFilterContext,
		definition: CatalogDefinition,
		extras: Map<String, String>,
	): CatalogContent {
		// Returning error content instead of throwing means the row shows an error, and because
		// the item list is empty, fetchFromSourceAndCache writes no cache entry.
		val addon = definition.sourceMeta as? CatalogSourceMeta.Addon
		if (addon == null) {
			AppLog.w(
				"CatalogRepository",
				"Addon catalog ${definition.id} (${definition.name}) missing sourceMeta, skipping",
			)
			return CatalogContent(error = "Missing addon metadata")
		}
		val response = addonRepository.fetchCatalog(
			Addon(addon.transportUrl, true, addon.addonId, addon.addonName, "", emptyList()),
			addon.type,
			addon.catalogId,
			extras,
		).getOrThrow()
		val metas = if (ctx.matcher.isUnrestricted()) {
			response.metas
		} else {
			resolveAddonDerivedAges(response.metas, addon.type, 5) { type, id -> metaRepository.fetchDerivedAges(type, id) }
		}
		// Hidden ids are read at call time, so a title hidden a moment ago is already excluded.
		val items = filterHidden(metas, userSettingsRepository.hiddenIds.first().toSet())
			.map { it.copy(localized = false) }
		return CatalogContent(items = items, error = response.error)
	}

	/**
	 * Example with a 24 h user TTL and a non-English id-list entry that holds an unlocalized item
	 * (effective TTL 1 h): at 30 min the entry is a fresh hit; at 3 h it is served while a
	 * background refresh runs; at 25 h the call blocks on a refetch. Previews entries always get
	 * the user TTL as their effective TTL, so they only reach the fresh or blocking branches.
	 */
	override suspend fun fetchContent(
		definition: CatalogDefinition,
		extras: Map<String, String>,
		mediaTypeScope: String?,
	): Result<CatalogContent> {
		try {
			// "mixed" means no media-type scope.
			val effectiveMediaTypeScope = if (mediaTypeScope == null || mediaTypeScope == "mixed") null else mediaTypeScope
			// The copied media type changes what fetchIdList requests and is also reflected in the
			// cache key through the scope suffix.
			val scopedDefinition = if (effectiveMediaTypeScope != null) {
				definition.copy(mediaType = effectiveMediaTypeScope)
			} else {
				definition
			}

			// Local sources read on-device state and never touch the content cache.
			when (scopedDefinition.source) {
				"watchlist" -> return Result.success(watchlistContentFlow(scopedDefinition).first())
				"library" -> return Result.success(libraryContentFlow(scopedDefinition).first())
				"similar" -> return Result.success(fetchSimilarContent(scopedDefinition))
				else -> {}
			}

			// Placed after the local-source returns because only cached sources need the schema
			// check.
			awaitSchemaReady()
			val ctx = captureContext()

			// Extras => bypass cache entirely.
			if (extras.isNotEmpty()) {
				AppLog.w(
					"CatalogRepository",
					"fetchContent: bypass cache (extras) id=${scopedDefinition.id} name=${scopedDefinition.name}",
				)
				return Result.success(
					when (scopedDefinition.source) {
						"addon" -> fetchAddonContent(ctx, scopedDefinition, extras)
						else -> CatalogContent()
					},
				)
			}

			// Example: profile "p1", definition id "top", scope "movie" gives "p1_top_mt_movie";
			// an addon definition with the same inputs gives "p1_top".
			val key = contentCacheKey(ctx.profileId, scopedDefinition, effectiveMediaTypeScope)
			val cached = cacheStore.get(key)
			if (cached != null) {
				// cachedAt is in epoch milliseconds, so ageMs is wall-clock age.
				val ageMs = System.currentTimeMillis() - cached.cachedAt
				val ageMin = ageMs / 60_000
				val ttl = getUserTtlMs()
				val effectiveTtl = effectiveTtlMs(cached, ttl)
				if (ageMs < effectiveTtl) {
					AppLog.w("CatalogRepository", "fetchContent: CACHE HIT (fresh) key=$key age=${ageMin}m name=${scopedDefinition.name}")
					return Result.success(
						serveCached(ctx, scopedDefinition.source, scopedDefinition.sourceId, cached, effectiveMediaTypeScope),
					)
				}
				// Past the effective TTL but within the user TTL: serve the cache and revalidate
				// in the background.
				if (ageMs < ttl) {
					// Guard against multiple simultaneous revalidations for the same cache key
					if (refreshingKeys.add(key)) {
						AppLog.w("CatalogRepository", "fetchContent: CACHE HIT (localization retry, revalidating) key=$key age=${ageMin}m name=${scopedDefinition.name}")
						// Runs in the repository scope with the captured ctx, so the refresh
						// writes under the original profile's key even if the caller has gone or
						// the profile has changed.
						scope.launch {
							try {
								fetchFromSourceAndCache(ctx, scopedDefinition, effectiveMediaTypeScope)
							} catch (e: CancellationException) {
								throw e
							} catch (e: Exception) {
								AppLog.w("CatalogRepository", "fetchContent: background revalidation failed (${e.message}) key=$key")
							} finally {
								// Removing the key in finally lets a later call retry after a
								// failed refresh.
								refreshingKeys.remove(key)
							}
						}
					} else {
						AppLog.w("CatalogRepository", "fetchContent: CACHE HIT (localization retry, refresh in-flight) key=$key age=${ageMin}m")
					}
					return Result.success(
						serveCached(ctx, scopedDefinition.source, scopedDefinition.sourceId, cached, effectiveMediaTypeScope),
					)
				}
				// Past the user's TTL — blocking refetch; on failure keep serving the expired
				// cache entry.
				AppLog.w("CatalogRepository", "fetchContent: CACHE EXPIRED (blocking refetch) key=$key age=${ageMin}m name=${scopedDefinition.name}")
				// If the refetch fails, the expired entry is still returned as success rather than
				// surfacing the error.
				return try {
					Result.success(fetchFromSourceAndCache(ctx, scopedDefinition, effectiveMediaTypeScope))
				} catch (e: CancellationException) {
					throw e
				} catch (e: Exception) {
					AppLog.w("CatalogRepository", "fetchContent: blocking refetch failed (${e.message}) — serving expired entry key=$key")
					Result.success(
						serveCached(ctx, scopedDefinition.source, scopedDefinition.sourceId, cached, effectiveMediaTypeScope),
					)
				}
			}

			AppLog.w("CatalogRepository", "fetchContent: CACHE MISS key=$key name=${scopedDefinition.name}")
			return Result.success(fetchFromSourceAndCache(ctx, scopedDefinition, effectiveMediaTypeScope))
		} catch (e: CancellationException) {
			throw e
		} catch (e: Throwable) {
			return Result.failure(e)
		}
	}

	// Non-English id-list entries that still hold unlocalized items are refetched sooner.
	fun effectiveTtlMs(cached: CachedCatalogContent, userTtlMs: Long): Long {
		if (isEnglishLocale() || cached !is CachedCatalogContent.IdList) return userTtlMs
		if (cached.items.isNotEmpty() && cached.items.any { !it.localized }) {
			return minOf(userTtlMs, 60L * 60_000L) // 1 hour cap while any item is unlocalized
		}
		return userTtlMs
	}

	/**
	 * Addon results are cached as Previews holding the full unscoped list, since addon keys carry
	 * no scope suffix; scope filtering therefore happens on every read. Empty results are not
	 * cached, so the next call fetches again.
	 */
	suspend fun fetchFromSourceAndCache(
		ctx: AgeFilterContext,
		definition: CatalogDefinition,
		mediaTypeScope: String?,
	): CatalogContent {
		val key = contentCacheKey(ctx.profileId, definition, mediaTypeScope)
		val source = definition.source
		val nowMs = System.currentTimeMillis()
		val raw = when (source) {
			// Id-list sources are cached by fetchGridIdList.
			"preset", "keyword", "recs", "tmdb", "trakt", "mdblist" ->
				return serveGrid(ctx, source, definition.sourceId, fetchGridIdList(ctx, definition, true, mediaTypeScope))
			"addon" -> fetchAddonContent(ctx, definition, emptyMap())
			else -> {
				AppLog.w("CatalogRepository", "Unknown catalog source: $source")
				return CatalogContent()
			}
		}
		if (raw.items.isNotEmpty()) {
			cacheStore.put(key, CachedCatalogContent.Previews(nowMs, raw.items))
		}
		// unfilteredCount records how many items existed before scope filtering.
		return CatalogContent(
			items = filterItemsForMediaType(mediaTypeScope, raw.items),
			unfilteredCount = raw.items.size,
			error = raw.error,
		)
	}

	// Id-list sources are served from their own id-list cache entry; sparse, old-schema and
	// empty keyword entries are refetched.
	override suspend fun fetchGridContent(
		definition: CatalogDefinition,
		mediaTypeScope: String?,
	): Result<CatalogContent> {
		if (definition.source !in ID_LIST_SOURCES) {
			return fetchContent(definition, mediaTypeScope = mediaTypeScope)
		}
		try {
			val normalizedScope = if (mediaTypeScope == null || mediaTypeScope == "mixed") null else mediaTypeScope
			val scopedDefinition = if (normalizedScope != null) {
				definition.copy(mediaType = normalizedScope)
			} else {
				definition
			}
			awaitSchemaReady()
			val ctx = captureContext()
			val key = contentCacheKey(ctx.profileId, scopedDefinition, normalizedScope)
			// A Previews entry under the same key fails this cast and is treated as a miss.
			val serveCached = cacheStore.get(key) as? CachedCatalogContent.IdList
			val sparse = serveCached != null && serveCached.items.isNotEmpty() &&
				serveCached.items.all { it.name.isNullOrBlank() }
			val staleSchema = serveCached != null && serveCached.schema < 3
			// An empty keyword entry is treated as a leftover from an outage.
			val emptyKeyword = serveCached != null && scopedDefinition.source == "keyword" &&
				serveCached.items.isEmpty()
			if (serveCached != null && !sparse && !staleSchema && !emptyKeyword) {
				val ageMs = System.currentTimeMillis() - serveCached.cachedAt
				val ageMin = ageMs / 60_000
				val userTtl = getUserTtlMs()
				if (ageMs < effectiveTtlMs(serveCached, userTtl)) {
					AppLog.w("CatalogRepository", "fetchGridContent: CACHE HIT (fresh) key=$key age=${ageMin}m name=${scopedDefinition.name}")
					return Result.success(serveGrid(ctx, scopedDefinition.source, scopedDefinition.sourceId, serveCached.items))
				}
				if (ageMs < userTtl) {
					// Stale but usable, inside the user TTL: serve it immediately and revalidate in
					// the background. The refreshingKeys latch dedupes a concurrent open from
					// double-firing the launch.
					if (refreshingKeys.add(key)) {
						AppLog.w("CatalogRepository", "fetchGridContent: CACHE HIT (localization retry, revalidating) key=$key age=${ageMin}m name=${scopedDefinition.name}")
						scope.launch {
							try {
								fetchGridIdList(ctx, scopedDefinition, true, normalizedScope)
							} catch (e: CancellationException) {
								throw e
							} catch (e: Exception) {
								AppLog.w("CatalogRepository", "fetchGridContent: background revalidation failed (${e.message}) key=$key")
							} finally {
								refreshingKeys.remove(key)
							}
						}
					} else {
						AppLog.w("CatalogRepository", "fetchGridContent: CACHE HIT (localization retry, refresh in-flight) key=$key age=${ageMin}m")
					}
					return Result.success(serveGrid(ctx, scopedDefinition.source, scopedDefinition.sourceId, serveCached.items))
				}
				AppLog.w("CatalogRepository", "fetchGridContent: CACHE EXPIRED (blocking refetch) key=$key age=${ageMin}m name=${scopedDefinition.name}")
				return try {
					val items = fetchGridIdList(ctx, scopedDefinition, true, normalizedScope)
					// fetchGridIdList does not cache an empty keyword list, so the older non-empty
					// entry stays in the cache and keeps being served.
					if (scopedDefinition.source == "keyword" && items.isEmpty() && serveCached.items.isNotEmpty()) {
						AppLog.w("CatalogRepository", "fetchGridContent: empty keyword refetch (outage) — serving expired entry key=$key")
						Result.success(serveGrid(ctx, scopedDefinition.source, scopedDefinition.sourceId, serveCached.items))
					} else {
						Result.success(serveGrid(ctx, scopedDefinition.source, scopedDefinition.sourceId, items))
					}
				} catch (e: CancellationException) {
					throw e
				} catch (e: Exception) {
					AppLog.w("CatalogRepository", "fetchGridContent: blocking refetch failed (${e.message}) — serving expired entry key=$key")
					Result.success(serveGrid(ctx, scopedDefinition.source, scopedDefinition.sourceId, serveCached.items))
				}
			}
			// The reason only labels the log line; all four cases take the same refetch path.
			val reason = when {
				sparse -> "SPARSE (pre-enrichment)"
				staleSchema -> "STALE SCHEMA (pre-hero-fields)"
				emptyKeyword -> "EMPTY KEYWORD (outage-era blob)"
				else -> "MISS"
			}
			AppLog.w("CatalogRepository", "fetchGridContent: CACHE $reason key=$key name=${scopedDefinition.name}")
			return Result.success(
				serveGrid(ctx, scopedDefinition.source, scopedDefinition.sourceId, fetchGridIdList(ctx, scopedDefinition, true, normalizedScope)),
			)
		} catch (e: CancellationException) {
			throw e
		} catch (e: Throwable) {
			return Result.failure(e)
		}
	}

	// Fetches the id list of an id-list source and caches it when [cache] is set.
	suspend fun fetchGridIdList(
		ctx: AgeFilterContext,
		scopedDefinition: CatalogDefinition,
		cache: Boolean,
		normalizedScope: String?,
	): List<SyncCatalogContentItem> {
		// A "default" sort is sent as no sort.
		val sort = if (scopedDefinition.sort == "default") null else scopedDefinition.sort
		return when (
			val result = fetchIdList(
				source = scopedDefinition.source,
				sourceId = scopedDefinition.sourceId,
				mediaType = scopedDefinition.mediaType,
				sort = sort,
			)
		) {
			is ApiResult.Success -> {
				val items = result.data.items
				// An empty keyword list is not cached.
				val shouldCache = cache && (scopedDefinition.source != "keyword" || items.isNotEmpty())
				if (shouldCache) {
					cacheStore.put(
						contentCacheKey(ctx.profileId, scopedDefinition, normalizedScope),
						CachedCatalogContent.IdList(3, System.currentTimeMillis(), items),
					)
				}
				items
			}
			is ApiResult.HttpError -> throw RuntimeException("Failed to fetch ${scopedDefinition.source} list: HTTP ${result.code}: ${result.body.take(200)}")
			is ApiResult.NetworkError -> throw RuntimeException("Failed to fetch ${scopedDefinition.source} list: ${result.message}")
		}
	}

	/**
	 * A missing device token returns NetworkError without any request, which fetchGridIdList turns
	 * into an exception. The request itself runs on the IO dispatcher.
	 */
	suspend fun fetchIdList(
		source: String,
		sourceId: String,
		mediaType: String,
		sort: String?,
	): ApiResult<SyncCatalogContentResponse> {
		val token = userSettingsRepository.deviceToken.first()
			?: return ApiResult.NetworkError(message = "No device token")
		// Non-English locales request localized content.
		val lang = tmdbLanguageCode()
		val langTag = if (isEnglishLocale()) null else lang
		return withContext(Dispatchers.IO) {
			fetchIdList(httpClient, source, sourceId, token, mediaType, sort, langTag)
		}
	}

	/**
	 * Uses the definition's sourceId as the anchor title; a missing token and HTTP or network
	 * errors are thrown, and fetchContent turns them into Result.failure.
	 */
	suspend fun fetchSimilarContent(definition: CatalogDefinition): CatalogContent {
		val token = userSettingsRepository.deviceToken.first()
			?: throw RuntimeException("Failed to fetch similar titles: No device token")
		val mediaType = definition.mediaType
		val anchor = definition.sourceId
		// Non-English locales request localized content.
		val lang = tmdbLanguageCode()
		val langTag = if (isEnglishLocale()) null else lang
		val resolved = withContext(Dispatchers.IO) {
			fetchSimilar(httpClient, token, mediaType, anchor, langTag)
		}
		val rawItems = when (resolved) {
			is ApiResult.Success -> resolved.data.metas
			is ApiResult.HttpError -> throw RuntimeException("Failed to fetch similar titles: HTTP ${resolved.code}: ${resolved.body.take(200)}")
			is ApiResult.NetworkError -> throw RuntimeException("Failed to fetch similar titles: ${resolved.message}")
		}
		// Hide user-blocked titles; this source is not cached.
		val visible = filterHidden(rawItems, userSettingsRepository.hiddenIds.first().toSet())
		return CatalogContent(items = visible)
	}

	/**
	 * The current value of the active profile's definitions flow.
	 */
	override suspend fun getCatalogDefinitions(): List<CatalogDefinition> = definitions.first()

	/**
	 * Falls back to 24 hours when there is no active profile or setting; for example, 6 hours
	 * gives 21,600,000 ms, computed as a Long.
	 */
	override suspend fun getUserTtlMs(): Long {
		val hours = userSettingsRepository.activeProfile.first()
			?.settings?.catalogRefreshHours ?: 24
		return hours * 3_600_000L
	}

	/**
	 * Both stores are cleared even when a running refresh causes the launch to be skipped. The
	 * launched job calls fetchContent for each definition in turn; because the cache is now empty,
	 * each call refetches, and its result is discarded except for the cache it fills. A failing
	 * definition yields a failure Result and the loop continues.
	 */
	override suspend fun invalidateAndRefresh(trigger: String) {
		AppLog.w("CatalogRepository", "invalidateAndRefresh: clearing all catalog caches for $trigger")
		cacheStore.clear()
		AppLog.w("CatalogRepository", "clearContentCache: all content cache cleared")
		genreScreenCacheStore.clear()
		// Skip if a refresh is already running.
		if (refreshJob?.isActive == true) {
			AppLog.w("CatalogRepository", "refreshAllContent: already in progress, skipping")
			return
		}
		refreshJob = scope.launch {
			definitions.first().forEach { definition -> fetchContent(definition) }
		}
	}

	/**
	 * Re-emits whenever the library or the watchlists change; the row itself is built by
	 * libraryContentFlowLibrary.
	 */
	override fun libraryContentFlow(definition: CatalogDefinition): Flow<CatalogContent> {
		return combine(
			libraryRepository.items,
			watchlistRepository.watchlists,
		) { libraryItems, watchlists -> libraryContentFlowLibrary(libraryItems, watchlists, definition) }
	}

	/**
	 * Same inputs as libraryContentFlow, built by libraryContentFlowWatchlist.
	 */
	override fun watchlistContentFlow(definition: CatalogDefinition): Flow<CatalogContent> {
		return combine(
			libraryRepository.items,
			watchlistRepository.watchlists,
		) { libraryItems, watchlists -> libraryContentFlowWatchlist(libraryItems, watchlists, definition) }
	}

	/**
	 * A local grid row as a live flow, narrowed to [mediaTypeScope] ("mixed" or null: no
	 * narrowing). Saved collections become "ctmdb.{id}" collection previews, newest first.
	 */
	fun getGridContent(definition: CatalogDefinition, mediaTypeScope: String?): Flow<CatalogContent> {
		// Any non-null scope other than "mixed" replaces the definition's media type.
		val scoped = mediaTypeScope?.takeIf { it != "mixed" }?.let { definition.copy(mediaType = it) } ?: definition
		return when (scoped.source) {
			"watchlist" -> watchlistContentFlow(scoped)
			"library" -> libraryContentFlow(scoped)
			else -> savedCollectionRepository.collections.map { saved ->
				CatalogContent(saved.sortedByDescending { it.savedAt }.map { c ->
					MetaPreview(id = "ctmdb.${c.collectionTmdbId}", type = "collection", name = c.name, poster = c.poster, background = c.backdrop, description = c.overview)
				})
			}
		}
	}

	/**
	 * Every catalog with a "search" extra in the manifests of [addonUrls], paired with its addon
	 * (named as its manifest names it); an addon whose manifest cannot be read adds none.
	 */
	suspend fun getSearchCatalogs(addonUrls: List<String>): List<SearchCatalogEntry> = addonUrls.flatMap { url ->
		val manifest = addonRepository.getManifest(Addon(url)).getOrNull() ?: return@flatMap emptyList()
		val addon = Addon(url, name = manifest.name)
		manifest.catalogs.filter { c -> c.extra?.any { it.name == "search" } == true }.map { SearchCatalogEntry(addon, it) }
	}

	/** Search rows without [hiddenIds]' titles, each row (by addon and catalog) and each title in a row once. */
	fun filterAndDedupeRows(rows: List<SearchRowState>, hiddenIds: List<String>): List<SearchRowState> =
		rows.distinctBy { it.rowId }.map { row ->
			val items = filterHidden(row.items, hiddenIds.toSet()).distinctBy { it.id }
			if (items.size == row.items.size) row else row.copy(items = items)
		}

	/** One addon catalog searched for [query]; hidden titles are left out. */
	suspend fun fetchSearchResults(baseUrl: String, type: String, id: String, query: String): Result<List<MetaPreview>> =
		addonRepository.fetchCatalog(Addon(baseUrl), type, id, mapOf("search" to query))
			.map { filterHidden(it.metas, userSettingsRepository.hiddenIds.first().toSet()) }

	/**
	 * Emptiness of the local rows (watchlist, library, saved collections) among [definitions],
	 * keyed by definition id. Emits an empty map when there are no local rows.
	 */
	override fun localRowEmptiness(definitions: List<CatalogDefinition>): Flow<Map<String, Set<Int>>> {
		// Returning early avoids subscribing to three repositories when no row needs them;
		// otherwise the map is rebuilt on any change in those sources.
		val localSources = setOf("watchlist", "library", "saved_collections")
		if (definitions.none { it.source in localSources }) return flowOf(emptyMap())

		return combine(
			libraryRepository.items,
			watchlistRepository.watchlists,
			savedCollectionRepository.collections,
		) { libraryItems, watchlists, savedCollections ->
			localRowEmptiness2(libraryItems, watchlists, savedCollections, definitions)
		}
	}

	/** Drops the profile's stored supplemental hubs. */
	suspend fun clearSupplementalHubs(profileId: String) {
		// Removes only this profile's key, inside one DataStore edit.
		context.catalogDefinitionDataStore.edit { it.remove(stringPreferencesKey("supplemental_hubs_$profileId")) }
	}

	/** Drops the profile's stored list of hidden supplemental hubs. */
	suspend fun clearHiddenSupplementalHubs(profileId: String) {
		context.catalogDefinitionDataStore.edit { it.remove(stringPreferencesKey("hidden_supplemental_hubs_$profileId")) }
	}

	/**
	 * Strips a just-hidden id from the in-memory cache entries, then from the on-disk cache.
	 */
	override suspend fun removeHiddenId(id: String) {
		// Changes are collected first and applied afterwards, so the memory map is not modified
		// while it is being iterated. A pruned entry identical to the original (!==) means the id
		// was not in it. Disk removal happens after the lock is released, on the IO dispatcher.
		synchronized(cacheStore) {
			val stripped = mutableListOf<Pair<String, CachedCatalogContent>>()
			cacheStore.memoryCache.entries.forEach { (key, entry) ->
				val pruned = cacheStore.pruneEntry(entry, id)
				if (pruned !== entry) stripped.add(key to pruned)
			}
			stripped.forEach { (key, pruned) -> cacheStore.memoryCache.put(key, pruned) }
		}
		withContext(Dispatchers.IO) {
			cacheStore.removeId(id)
		}
	}

	/**
	 * IdList entries go through serveGrid on every read, so age filters, reactions and
	 * hidden-reaction lists reflect the current state rather than the state at caching time.
	 */
	fun serveCached(
		ctx: AgeFilterContext,
		source: String,
		sourceId: String,
		cached: CachedCatalogContent,
		mediaTypeScope: String?,
	): CatalogContent = when (cached) {
		// Previews that did not come from an addon are served as unlocalized.
		is CachedCatalogContent.Previews -> {
			// Items not flagged addonSourced lose their localized flag before being served.
			val stamped = cached.items.map { item ->
				if (item.addonSourced) item else item.copy(localized = false)
			}
			val filtered = filterItemsForMediaType(mediaTypeScope, stamped)
			CatalogContent(unfilteredCount = stamped.size, items = filtered)
		}
		is CachedCatalogContent.IdList ->
			serveGrid(ctx, source, sourceId, cached.items)
	}

	/**
	 * Order matters: age filter, then reactions, then dedupe by imdbId keeping the first, then the
	 * 250 cap. Capping last means up to 250 items survive the filters; for example, 300 items with
	 * 40 rejected by age and 10 duplicates yield 250.
	 */
	fun serveGrid(
		ctx: AgeFilterContext,
		source: String,
		sourceId: String,
		items: List<SyncCatalogContentItem>,
	): CatalogContent {
		// An unrestricted filter skips per-item matching entirely.
		var filtered = if (ctx.matcher.isUnrestricted()) items else items.filter { item ->
			AgeFilterMatcher(ctx.matcher).accepts(item.type, item.derivedAge)
		}
		// Recommendation feeds drop disliked titles; reaction listings keep only the titles
		// with that reaction.
		if (isRecommendationFeed(source, sourceId)) {
			val badIds = reactionsRepository.badRecommendationIds()
			if (badIds.isNotEmpty()) {
				filtered = filtered.filter { it.imdbId !in badIds }
			}
		} else {
			// A null result means the source is not a reaction listing, so no narrowing is
			// applied.
			val reactionIds = reactionListingValue(source, sourceId)?.let { reactionsRepository.titleReactionIds(it) }
			if (reactionIds != null) {
				filtered = filtered.filter { it.imdbId in reactionIds }
			}
		}
		val deduped = filtered.distinctBy { it.imdbId }
		// Show at most 250 items.
		val capped = deduped.take(250)
		val previews = capped.map {
			val englishLocale = isEnglishLocale()
			// Only items that carry some metadata count as localized.
			val hasMetadata = !it.poster.isNullOrBlank() || !it.imdbRating.isNullOrBlank() ||
				!it.ratings.isNullOrEmpty() || !it.background.isNullOrBlank() ||
				!it.description.isNullOrBlank() || !it.runtime.isNullOrBlank() ||
				!it.releaseDate.isNullOrBlank() || !it.genres.isNullOrEmpty() ||
				!it.cast.isNullOrEmpty() || !it.logo.isNullOrBlank() ||
				!it.awards.isNullOrBlank() || !it.certification.isNullOrBlank()
			// Example: English locale with a poster gives true; non-English with a poster but
			// localized false gives false; an item with none of the listed fields is never
			// localized. enriched mirrors the same value.
			val localized = hasMetadata && (englishLocale || it.localized)
			MetaPreview(
				id = it.imdbId,
				imdbId = it.imdbId,
				type = it.type,
				name = it.name,
				poster = it.poster,
				background = it.background,
				logo = it.logo,
				description = it.description,
				releaseInfo = it.releaseInfo,
				genres = it.genres,
				imdbRating = it.imdbRating,
				ratings = it.ratings,
				certification = it.certification,
				derivedAge = it.derivedAge,
				runtime = it.runtime,
				cast = it.cast,
				awards = it.awards,
				releaseDate = it.releaseDate,
				digitalRelease = it.digitalRelease,
				theatricalRelease = it.theatricalRelease,
				localized = localized,
				enriched = localized,
			)
		}
		return CatalogContent(items = previews)
	}

	companion object {
		/**
		 * Sources served as id lists; fetchGridContent routes on this set, and
		 * fetchFromSourceAndCache lists the same six names.
		 */
		val ID_LIST_SOURCES: Set<String> = setOf("mdblist", "trakt", "preset", "tmdb", "keyword", "recs")
		/**
		 * Holds the cache schema version checked by ensureCatalogCacheSchema.
		 */
		val SCHEMA_VERSION_KEY: Preferences.Key<Long> = longPreferencesKey("catalog_cache_schema_version")

		/**
		 * The scope suffix is added only for non-addon sources with a real scope, since addon
		 * entries store unscoped lists.
		 */
		fun contentCacheKey(profileId: String, definition: CatalogDefinition, scope: String?): String {
			val suffix = if (scope != null && scope != "mixed" && definition.source != "addon") {
				"_mt_$scope"
			} else {
				""
			}
			return "$profileId" + "_" + definition.id + suffix
		}

		/**
		 * Per-profile DataStore key for the serialized definitions list.
		 */
		fun definitionsKey(profileId: String): Preferences.Key<String> = stringPreferencesKey("definitions_$profileId")

		fun hubsKey(profileId: String): Preferences.Key<String> = stringPreferencesKey("hubs_$profileId")

		fun screensKey(profileId: String): Preferences.Key<String> = stringPreferencesKey("screens_$profileId")
	}
}
