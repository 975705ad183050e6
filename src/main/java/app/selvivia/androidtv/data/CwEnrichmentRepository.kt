/*
 * Resolves title metadata for a list of requested titles through a tiered lookup: a fresh
 * full-metadata cache, then an enrichment store, then a shared batch endpoint, and finally
 * per-title fallback fetches. Concurrent callers asking for the same title and language share one
 * batch request through the inFlight map of deferreds. claimOrJoin registers those deferreds under
 * a lock before it launches executeBatch, and executeBatch, via handleBatchSuccess, writes the
 * memory cache and completes them. resolve then re-reads the memory cache to check video coverage.
 * Entries served stale trigger background refreshes, throttled per title by refreshCooldownUntil;
 * both maps are guarded by synchronized(this).
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.stremio.Meta
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withPermit
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.CwBatchRequest
import app.selvivia.androidtv.network.CwBatchRequestItem
import app.selvivia.androidtv.network.CwBatchResponse
import app.selvivia.androidtv.utils.AppLog
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

private suspend fun scheduleBackgroundRefreshBody(
    delayMs: Long,
    repository: CwEnrichmentRepository,
    eligible: ArrayList<CwNeed>,
    language: String,
    reason: String,
) {
    if (delayMs > 0) delay(delayMs)

    val pending = repository.claimOrJoin(language, reason, eligible)
    pending.forEach { (_, deferred) -> deferred.await() }
}

private suspend fun CoroutineScope.resolveBody(
    repository: CwEnrichmentRepository,
    need: CwNeed,
    results: MutableMap<String, Meta?>,
    onEach: ((String, Meta?) -> Unit)?,
) {
    var meta: Meta? = null
    repository.fallbackSemaphore.withPermit {
        meta = if (need.type == "movie" && need.videoIds.isEmpty() && !need.wantFull) {
            repository.previewFallback(need.type, need.id)
        } else {
            repository.fullFallback(need.type, need.id)
        }
        ensureActive()
        meta?.let { synchronized(results) { results[need.id] = it } }
        onEach?.invoke(need.id, meta)
    }
}

class CwEnrichmentRepository(
    private val store: CwEnrichmentStore,
    private val scope: CoroutineScope,
    private val batchFetch: suspend (request: CwBatchRequest) -> ApiResult<CwBatchResponse>,
    internal val fullFallback: suspend (type: String, id: String) -> Meta?,
    internal val previewFallback: suspend (type: String, id: String) -> Meta?,
    private val freshFullLookup: suspend (type: String, id: String, language: String?) -> Meta?,
    private val seedPreview: suspend (type: String, id: String, language: String?, meta: Meta) -> Unit,
) {
    /**
     * Read on every resolve call, so a locale change takes effect on the next call. The value
     * becomes part of every cache and in-flight key, so each language is cached and coalesced
     * separately.
     */
    private val languageProvider: () -> String? = { Locale.getDefault().language }

    // Coalesces concurrent enrichment requests for the same title. Entries are
    // owned and completed by the batch launched from claimOrJoin; joiners just
    // await the deferred.
    private val inFlight = mutableMapOf<String, CompletableDeferred<Meta?>>()

    // Per-item cooldown for background stale refreshes so the same title
    // doesn't re-trigger a refetch+upsert loop on every subsequent batch call.
    private val refreshCooldownUntil = mutableMapOf<String, Long>()

    // Bounds the concurrent per-title fallback fetches.
    internal val fallbackSemaphore = Semaphore(3)

    /**
     * Returns the metadata it found, keyed by title id, and calls onResolved for each title as
     * soon as it is settled, which may happen before the method returns. Titles that every tier
     * fails to resolve are left out of the map rather than mapped to null.
     */
    suspend fun resolve(
        needs: List<CwNeed>,
        label: String,
        onResolved: ((String, Meta) -> Unit)?,
    ): Map<String, Meta> {
        // Returning early skips the logging and any stale refresh scheduling.
        if (needs.isEmpty()) return emptyMap()
        val resolveStart = System.currentTimeMillis()
        val normalizedLanguage = languageProvider()

        // Merges duplicate (type, id) requests into one need. For example, two needs for series
        // tt1 with videoIds [a,b] and [b,c], one with wantFull, become a single need with [a,b,c]
        // and wantFull true. The same id under a different type stays separate.
        val dedupedNeeds = needs.groupBy { it.type to it.id }.values.map { group ->
            CwNeed(
                type = group.first().type,
                id = group.first().id,
                videoIds = group.flatMap { it.videoIds }.distinct(),
                wantFull = group.any { it.wantFull },
            )
        }

        // Insertion-ordered map of results. The fallback phase also writes to it from parallel
        // coroutines, which is why those writes are synchronized.
        val resolved = LinkedHashMap<String, Meta>()
        val fallbackNeeds = ArrayList<CwNeed>()
        // Declared as var because each batch round replaces it with the titles that round still
        // left uncovered.
        var batchNeeds: List<CwNeed> = ArrayList<CwNeed>()
        // Titles served from the store that must be refreshed after resolve has answered the
        // caller.
        val staleRefreshNeeds = ArrayList<CwNeed>()
        var fullCacheHits = 0
        var storeHits = 0
        var fullLookupMs = 0L
        var storeLookupMs = 0L

        // IMDb-id titles with at most 100 videos are settled locally first:
        // the fresh full cache, then the enrichment store. Everything else
        // goes straight to the fallback.
        for (need in dedupedNeeds) {
            // Titles with more than 100 requested videos, or ids without the tt prefix, skip both
            // the cache and the batch endpoint and go to fallbackNeeds instead.
            if (need.id.startsWith("tt") && need.videoIds.size <= 100) {
                val cacheStart = System.currentTimeMillis()
                val cached = freshFullLookup(need.type, need.id, normalizedLanguage)
                fullLookupMs += System.currentTimeMillis() - cacheStart
                if (cached != null) {
                    fullCacheHits++
                    resolved[need.id] = cached
                    onResolved?.invoke(need.id, cached)
                    continue
                }
                // The key takes the form type_id_language, for example movie_tt1_en, or type_id
                // when no language is known. The same shape is built again in claimOrJoin,
                // executeBatch, handleBatchSuccess and scheduleBackgroundRefresh, so all of them
                // must change together.
                val cacheKey = if (normalizedLanguage == null) "${need.type}_${need.id}" else "${need.type}_${need.id}_${normalizedLanguage}"
                val storeStart = System.currentTimeMillis()
                val stored = store.get(cacheKey)
                storeLookupMs += System.currentTimeMillis() - storeStart
                // A stored entry counts as a hit only if it covers every requested video id. A
                // need with no video ids passes this check whenever an entry exists.
                if (stored != null && stored.hydratedIds.containsAll(need.videoIds)) {
                    storeHits++
                    resolved[need.id] = stored.meta
                    onResolved?.invoke(need.id, stored.meta)
                    // Older than 6 hours or flagged stale by the server: serve it, refresh later.
                    if (System.currentTimeMillis() - stored.cachedAt > 21_600_000L || stored.serverStale) {
                        // The stale title has already been answered from the store. It is only
                        // queued here for a refresh later.
                        staleRefreshNeeds += need
                    }
                    continue
                }
                // A store miss, or an entry missing some of the requested videos, goes to the
                // batch endpoint.
                batchNeeds += need
                continue
            }
            fallbackNeeds += need
        }

        AppLog.w(
            "CwEnrich",
            "resolve[$label] n=${dedupedNeeds.size} routed: fullCache=$fullCacheHits store=$storeHits " +
                "batch=${batchNeeds.size} fallback=${fallbackNeeds.size} " +
                "(lookup ms: full=$fullLookupMs store=$storeLookupMs)",
            null,
        )

        val batchStart = System.currentTimeMillis()
        var attempt = 0
        // Up to two batch rounds; titles the batch answered but whose hydration
        // still falls short are retried once.
        while (batchNeeds.isNotEmpty() && attempt < 2) {
            if (attempt > 0) {
                AppLog.w(
                    "CwEnrich",
                    "resolve[$label] coverage shortfall \u2014 retrying ${batchNeeds.size} needs (attempt ${attempt + 1})",
                    null,
                )
            }
            // This call may join requests already issued by other callers instead of sending new
            // ones. Every returned deferred is completed by some executeBatch, at the latest in
            // its finally block, so the awaits below always finish.
            val ownership = claimOrJoin(normalizedLanguage, label, batchNeeds)
            val stillMissing = ArrayList<CwNeed>()
            for ((need, deferred) in ownership) {
                val meta = deferred.await()
                // A null result means the batch failed or the server returned no meta for this
                // title. Such titles go straight to the fallback and are not retried in a batch.
                if (meta == null) {
                    fallbackNeeds += need
                    continue
                }
                val cacheKey = if (normalizedLanguage == null) "${need.type}_${need.id}" else "${need.type}_${need.id}_${normalizedLanguage}"
                // Reads only the memory tier, because handleBatchSuccess writes memory before
                // completing the deferred while persisting runs in the background.
                val cached = store.getFromMemory(cacheKey)
                // If the memory entry is missing or does not cover every requested video, the
                // title is retried in the next round. After the second round it falls through to
                // the per-title fallback.
                if (cached != null && cached.hydratedIds.containsAll(need.videoIds)) {
                    resolved[need.id] = cached.meta
                    onResolved?.invoke(need.id, cached.meta)
                } else {
                    stillMissing += need
                }
            }
            batchNeeds = stillMissing
            attempt++
        }
        // Titles still uncovered after both rounds are handed to the fallback.
        fallbackNeeds.addAll(batchNeeds)
        val batchWaitMs = System.currentTimeMillis() - batchStart

        val fallbackStart = System.currentTimeMillis()
        // coroutineScope waits for every fallback fetch to finish. An exception thrown by one
        // fetch cancels its siblings and is rethrown from resolve.
        coroutineScope {
            fallbackNeeds.map { need ->
                async {
                    // At most three fallback fetches run at once, because fallbackSemaphore is
                    // shared across all resolve calls.
                    val meta = fallbackSemaphore.withPermit {
                        // The preview fetch is used only for a movie with no requested videos and
                        // wantFull false. Every other case uses the full fetch.
                        if (need.wantFull || need.videoIds.isNotEmpty() || need.type != "movie") fullFallback(need.type, need.id) else previewFallback(need.type, need.id)
                    }
                    if (meta != null) {
                        // onResolved may be invoked from several of these coroutines, so callers
                        // must tolerate concurrent callbacks.
                        synchronized(resolved) { resolved[need.id] = meta }
                        onResolved?.invoke(need.id, meta)
                    }
                }
            }.awaitAll()
        }
        val fallbackMs = System.currentTimeMillis() - fallbackStart

        if (staleRefreshNeeds.isNotEmpty()) {
            // Scheduling happens after the response is complete and runs with no delay. The
            // per-title cooldown can still drop titles that were refreshed recently.
            scheduleBackgroundRefresh(staleRefreshNeeds, normalizedLanguage, initialDelayMs = 0L, label = "swr[$label]")
        }

        val elapsedMs = System.currentTimeMillis() - resolveStart
        AppLog.w(
            "CwEnrich",
            "resolve[$label] done in ${elapsedMs}ms resolved=${resolved.size}/${dedupedNeeds.size} " +
                "(batchWait=${batchWaitMs}ms fallback=${fallbackMs}ms/${fallbackNeeds.size})",
            null,
        )
        return resolved
    }

    /**
     * Partitions [needs] into ones this call now owns (no unfinished in-flight
     * request for the same title) and ones whose in-flight deferred it joins.
     * Launches one [executeBatch] for the owned subset so concurrent calls
     * never issue a duplicate request for the same (type, id, language).
     */
    fun claimOrJoin(
        normalizedLanguage: String?,
        label: String,
        needs: List<CwNeed>,
    ): ArrayList<Pair<CwNeed, CompletableDeferred<Meta?>>> {
        val owned = ArrayList<Pair<CwNeed, CompletableDeferred<Meta?>>>()
        // Holds every need in input order, paired with either a new deferred or the one it joined.
        // owned holds only the new deferreds.
        val result = ArrayList<Pair<CwNeed, CompletableDeferred<Meta?>>>()
        // Checking and inserting under one lock stops two callers from both claiming the same key.
        synchronized(this) {
            for (need in needs) {
                val inflightKey = if (normalizedLanguage == null) "${need.type}_${need.id}" else "${need.type}_${need.id}_$normalizedLanguage"
                val existing = inFlight[inflightKey]
                // A completed deferred is treated as absent and replaced. This lets a title be
                // requested again once its previous batch has finished.
                if (existing != null && !existing.isCompleted) {
                    result += need to existing
                } else {
                    val deferred = CompletableDeferred<Meta?>()
                    inFlight[inflightKey] = deferred
                    owned += need to deferred
                    result += need to deferred
                }
            }
        }
        if (result.isNotEmpty()) {
            AppLog.w("CwEnrich", "claim[$label] owned=${owned.size} joined=${result.size - owned.size}", null)
        }
        if (owned.isNotEmpty()) {
            // The batch is launched on the repository scope after the lock is released, so this
            // function returns at once and callers await the deferreds instead. Cancelling the
            // caller does not cancel the batch.
            scope.launch {
                executeBatch(owned, normalizedLanguage, label)
            }
        }
        return result
    }

    /**
     * Requests [needs] from the batch endpoint in chunks of at most
     * [CW_BATCH_MAX_ITEMS]. Successful chunks are handed to
     * [handleBatchSuccess]; failed ones complete their deferreds with `null`.
     * Afterwards every owned in-flight entry is released and any deferred
     * still open is completed with `null` so joiners and later [claimOrJoin]
     * calls don't deadlock.
     */
    private suspend fun executeBatch(
        needs: List<Pair<CwNeed, CompletableDeferred<Meta?>>>,
        normalizedLanguage: String?,
        label: String,
    ) {
        try {
            // Chunks are sent one after another. For example, 2,500 needs go out as requests of
            // 1,000, 1,000 and 500 items.
            for (chunk in needs.chunked(CW_BATCH_MAX_ITEMS)) {
                AppLog.w("CwEnrich", "cw-batch POST[$label] items=${chunk.size}", null)
                val batchStart = System.currentTimeMillis()
                val request = CwBatchRequest(
                    normalizedLanguage,
                    chunk.map { (need, _) -> CwBatchRequestItem(need.id, need.type, need.videoIds) },
                )
                // Cancellation is rethrown so that cancelling the scope stops the loop. Any other
                // exception is logged and turned into null, which is handled like a failed
                // request.
                val result = try {
                    batchFetch(request)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    AppLog.w("CwEnrich", "cw-batch[$label] call threw ${e::class.simpleName}: ${e.message}", null)
                    null
                }
                when (result) {
                    is ApiResult.Success -> {
                        val returnedCount = result.data.items.count { it.meta != null }
                        AppLog.w(
                            "CwEnrich",
                            "cw-batch OK[$label] items=${chunk.size} metas=$returnedCount in ${System.currentTimeMillis() - batchStart}ms",
                            null,
                        )
                        // The deferreds of this chunk are completed inside handleBatchSuccess.
                        handleBatchSuccess(chunk, result.data, normalizedLanguage)
                    }
                    is ApiResult.HttpError -> {
                        AppLog.w("CwEnrich", "cw-batch[$label] HTTP ${result.code}: ${result.body.take(160)}", null)
                        chunk.forEach { it.second.complete(null) }
                    }
                    is ApiResult.NetworkError -> {
                        AppLog.w("CwEnrich", "cw-batch[$label] network error: ${result.message}", null)
                        chunk.forEach { it.second.complete(null) }
                    }
                    // The call threw a non-cancellation exception, so the whole chunk resolves to
                    // null and callers move those titles to the fallback.
                    null -> chunk.forEach { it.second.complete(null) }
                }
            }
        } finally {
            // Runs even on cancellation or when a later chunk fails, so no key stays blocked in
            // inFlight and no awaiter waits forever.
            synchronized(this) {
                for ((need, deferred) in needs) {
                    val inflightKey = if (normalizedLanguage == null) "${need.type}_${need.id}" else "${need.type}_${need.id}_$normalizedLanguage"
                    // The identity check matters because a deferred can be completed before this
                    // block runs, letting another claimOrJoin register a fresh deferred under the
                    // same key. That newer entry must not be removed here.
                    if (inFlight[inflightKey] === deferred) {
                        inFlight.remove(inflightKey)
                    }
                    // Deferreds of chunks that were never sent, for example after cancellation,
                    // are completed with null here.
                    if (!deferred.isCompleted) deferred.complete(null)
                }
            }
        }
    }

    /**
     * Stores each returned meta in the memory tier (unless a newer entry is
     * already there), primes preview state via [seedPreview] and completes
     * the matching deferred. Items the server flags as stale get a delayed
     * background refetch.
     */
    suspend fun handleBatchSuccess(
        needs: List<Pair<CwNeed, CompletableDeferred<Meta?>>>,
        response: CwBatchResponse,
        normalizedLanguage: String?,
    ) {
        // Response items are matched to needs by id only, not by type. If the response repeats an
        // id, the last item wins.
        val itemsById = response.items.associateBy { it.id }
        val now = System.currentTimeMillis()
        val writtenKeys = ArrayList<String>()
        val staleNeeds = ArrayList<CwNeed>()
        for ((need, deferred) in needs) {
            val item = itemsById[need.id]
            val meta = item?.meta
            // A need the server did not answer, or answered without meta, resolves to null.
            if (item == null || meta == null) {
                deferred.complete(null)
                continue
            }
            val cacheKey = if (normalizedLanguage == null) "${need.type}_${need.id}" else "${need.type}_${need.id}_${normalizedLanguage}"
            // Every entry from one response shares the same timestamp, now.
            val enrichment = CachedCwEnrichment(meta, need.videoIds, now, item.stale)
            // Locking on store makes the check and the put atomic with respect to other writers
            // that lock on store.
            val written = synchronized(store) {
                val existing = store.memoryCache.get(cacheKey)
                // An existing entry stamped later than this response is kept. For example, an
                // entry cached at 1,000 beats a response handled at now = 900, so this write is
                // skipped.
                if (existing != null && existing.cachedAt > now) {
                    false
                } else {
                    store.memoryCache.put(cacheKey, enrichment)
                    true
                }
            }
            // Only keys actually written are persisted later, so a kept newer entry is not written
            // to disk again.
            if (written) writtenKeys += cacheKey
            // The preview is seeded with the video list emptied, even when this write was skipped.
            seedPreview(need.type, need.id, normalizedLanguage, meta.copy(videos = emptyList()))
            if (item.stale) staleNeeds += need
            // The deferred is completed only after the memory write, so an awaiting resolve finds
            // the entry through getFromMemory.
            deferred.complete(meta)
        }
        if (writtenKeys.isNotEmpty()) {
            // Persisting is launched in the background, so it does not delay the deferreds, which
            // are already completed.
            scope.launch {
                store.persist(writtenKeys)
            }
        }
        if (staleNeeds.isNotEmpty()) {
            // The 45-second delay is far shorter than the 15-minute cooldown, so a title the
            // server keeps flagging stale is refetched at most once per cooldown window.
            scheduleBackgroundRefresh(staleNeeds, normalizedLanguage, 45_000L, "stale-refetch")
        }
    }

    /**
     * Re-requests [needs] after [initialDelayMs], skipping titles still inside
     * their refresh cooldown ([CW_BATCH_REFRESH_COOLDOWN_MS]) so the same
     * title doesn't re-trigger a refetch loop on every batch call.
     */
    fun scheduleBackgroundRefresh(needs: List<CwNeed>, normalizedLanguage: String?, initialDelayMs: Long, label: String) {
        val now = System.currentTimeMillis()
        val dueNeeds = ArrayList<CwNeed>()
        // The cooldown map shares the lock that guards inFlight.
        synchronized(this) {
            for (need in needs) {
                val inflightKey = if (normalizedLanguage == null) "${need.type}_${need.id}" else "${need.type}_${need.id}_$normalizedLanguage"
                val cooldownUntil = refreshCooldownUntil[inflightKey] ?: 0L
                // For example, a title scheduled at t = 0 gets a cooldown until 900,000 ms, and
                // any request to schedule it again before then is dropped.
                if (cooldownUntil > now) continue
                // The cooldown starts when the refresh is scheduled, not when it finishes, and it
                // is set even if the refresh later fails.
                refreshCooldownUntil[inflightKey] = now + CW_BATCH_REFRESH_COOLDOWN_MS
                dueNeeds += need
            }
        }
        if (dueNeeds.isEmpty()) return
        AppLog.w("CwEnrich", "refresh[$label] scheduling n=${dueNeeds.size} delay=${initialDelayMs}ms", null)
        // The awaitables returned by claimOrJoin are dropped here. A successful refresh shows up
        // through the cache writes in handleBatchSuccess.
        scope.launch {
            delay(initialDelayMs)
            // If another request for the title is already in flight, the refresh joins it instead
            // of sending a duplicate.
            claimOrJoin(normalizedLanguage, label, dueNeeds)
        }
    }
}

/**
 * Upper bound on the number of items in one batch request.
 */
private const val CW_BATCH_MAX_ITEMS = 1000
/**
 * Fifteen minutes, which is 900,000 ms.
 */
private const val CW_BATCH_REFRESH_COOLDOWN_MS = 15 * 60_000L
