/*
 * Serves keyword catalog rows through a per-profile cache, falling back to the search source's
 * expandSuggestion call when needed. fetchRow returns a still-fresh cached first page or fetches
 * page 1 and stores it. loadMore then reads that stored entry, requests the next page, and appends
 * to it. Both methods build the same key with cacheKey, so loadMore only works after fetchRow has
 * cached a row for the same catalog, mode and profile.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.SuggestionResultsResponse
import app.selvivia.androidtv.utils.AppLog
import coil.memory.RealStrongMemoryCache
import com.caverock.androidsvg.SVG
import kotlinx.coroutines.flow.first

class KeywordRowRepository(
    val userSettingsRepository: UserSettingsRepositoryImpl,
    val nativeSearchSource: RealStrongMemoryCache,
    val cacheStore: SVG
) {

    suspend fun fetchRow(catalog: CatalogSourceMeta.Keyword, mode: String): ApiResult<SuggestionResultsResponse> {
        val profile = userSettingsRepository.activeProfile.first()
        // Without a profile there is no key to build, so page 1 is fetched directly and nothing is
        // read or stored.
        if (profile == null) {
            AppLog.w(TAG, "fetchRow: no active profile, passing through uncached", null)
            return nativeSearchSource.expandSuggestion(
                catalog.keywords,
                catalog.genres,
                true,
                1,
                mode,
                catalog.yearFrom,
                catalog.yearTo
            )
        }
        val profileId = profile.id
        val cacheKey = cacheKey(profileId, catalog, mode)
        val cached = cacheStore.get(cacheKey) as CachedKeywordRow?
        val now = System.currentTimeMillis()
        // Hours are converted to milliseconds, so 6 hours gives 21,600,000 ms; with 0 hours no
        // cached row is ever served.
        val refreshWindowMs = profile.settings.catalogRefreshHours * 3_600_000L
        if (cached != null) {
            val age = now - cached.cachedAt
            if (age < refreshWindowMs) {
                AppLog.w(TAG, "fetchRow: cache fresh key=$cacheKey age=${age/60000}m items=${cached.items.size}", null)
                return ApiResult.Success(
                    SuggestionResultsResponse(results = cached.items, hasMore = cached.hasMore)
                )
            } else {
                AppLog.w(TAG, "fetchRow: cache expired key=$cacheKey age=${age/60000}m, refetching", null)
            }
        }
        val result = nativeSearchSource.expandSuggestion(
            catalog.keywords,
            catalog.genres,
            true,
            1,
            mode,
            catalog.yearFrom,
            catalog.yearTo
        )
        // Only successful, available responses replace the entry; on failure an older entry, even
        // an expired one, stays stored untouched.
        if (result is ApiResult.Success && result.data.available) {
            val row = CachedKeywordRow(
                page = 1,
                cachedAt = System.currentTimeMillis(),
                items = result.data.results,
                hasMore = result.data.hasMore
            )
            cacheStore.put(cacheKey, row)
        }
        return result
    }

    /**
     * Returns only the newly fetched page's results; the merged list is kept just in the cache.
     */
    suspend fun loadMore(catalog: CatalogSourceMeta.Keyword, mode: String): ApiResult<SuggestionResultsResponse> {
        val profile = userSettingsRepository.activeProfile.first()
            ?: return ApiResult.NetworkError("No active profile for keyword row paging")
        val profileId = profile.id
        val cacheKey = cacheKey(profileId, catalog, mode)
        val cached = cacheStore.get(cacheKey) as CachedKeywordRow?
            ?: return ApiResult.NetworkError("No cached keyword row to page from")
        // The stored page advances only when the fetch succeeds, so a failed call is retried with
        // the same page number next time.
        val nextPage = cached.page + 1
        val result = nativeSearchSource.expandSuggestion(
            catalog.keywords,
            catalog.genres,
            true,
            nextPage,
            mode,
            catalog.yearFrom,
            catalog.yearTo
        )
        if (result is ApiResult.Success && result.data.available) {
            AppLog.w(TAG, "loadMore: key=$cacheKey page=$nextPage +${result.data.results.size}", null)
            // Keep the cached row bounded; the original cache time is preserved.
            val merged = (cached.items + result.data.results).take(MAX_ITEMS)
            // page still advances even when the merged list was cut at MAX_ITEMS, so later pages
            // continue from the source's numbering.
            val row = cached.copy(
                items = merged,
                page = nextPage,
                hasMore = result.data.hasMore
            )
            cacheStore.put(cacheKey, row)
        }
        return result
    }

    companion object {
        private const val TAG = "KeywordRowRepo"
        private const val MAX_ITEMS = 500

        @JvmStatic
        fun cacheKey(profileId: String, catalog: CatalogSourceMeta.Keyword, mode: String): String {
            val kw = catalog.keywords.sorted().joinToString("-")
            val gr = catalog.genres.sorted().joinToString("-")
            val modeSuffix = if (mode != "mixed") "_mt_$mode" else ""
            val yearSuffix = if (catalog.yearFrom != null || catalog.yearTo != null) {
                "_y_${catalog.yearFrom ?: ""}-${catalog.yearTo ?: ""}"
            } else ""
            return "${profileId}_kw_${kw}_g_${gr}${modeSuffix}${yearSuffix}"
        }
    }
}
