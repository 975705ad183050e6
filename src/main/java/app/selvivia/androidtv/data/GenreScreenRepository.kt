package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.GenreScreenResponse
import app.selvivia.androidtv.network.apiErrorText
import app.selvivia.androidtv.network.getDrillInScreen
import app.selvivia.androidtv.network.getHubItemScreen
import app.selvivia.androidtv.network.getHubScreenSafeApiCall
import app.selvivia.androidtv.network.toScreenSpec
import app.selvivia.androidtv.utils.AppLog
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hub and genre screen specs from the backend (`/screens/hub/…`, `/screens/hub-item/…`), cached in
 * [cacheStore] under a key per screen. A cached spec older than [TTL_MS] is served and refreshed
 * in the background; [refreshingKeys] keeps one refresh per key.
 */
class GenreScreenRepository(
    private val userSettings: UserSettingsRepositoryImpl,
    private val backendClient: BackendHttpClient,
    private val cacheStore: GenreScreenCacheStore,
    private val appScope: CoroutineScope,
) {
    private val refreshingKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The spec cached under [cacheKey], else fetched by [fetch]; [label] names it in the log. */
    suspend fun screenSpec(
        cacheKey: String,
        label: String,
        fetch: suspend () -> ApiResult<GenreScreenResponse>,
    ): ScreenSpecResult {
        cacheStore.get(cacheKey)?.let { cached ->
            if (System.currentTimeMillis() - cached.cachedAt > TTL_MS && refreshingKeys.add(cacheKey)) {
                appScope.launch {
                    try { fetchAndStore(cacheKey, fetch) } finally { refreshingKeys.remove(cacheKey) }
                }
            }
            return ScreenSpecResult.Available(cached.response.toScreenSpec())
        }
        return when (val result = fetchAndStore(cacheKey, fetch)) {
            is ApiResult.Success -> ScreenSpecResult.Available(result.data.toScreenSpec())
            is ApiResult.HttpError -> ScreenSpecResult.Error(apiErrorText(result.body, result.code))
            is ApiResult.NetworkError -> ScreenSpecResult.Error(result.message).also { AppLog.w(TAG, "$label: ${result.message}", null) }
        }
    }

    private suspend fun fetchAndStore(cacheKey: String, fetch: suspend () -> ApiResult<GenreScreenResponse>): ApiResult<GenreScreenResponse> =
        fetch().also { if (it is ApiResult.Success) cacheStore.put(cacheKey, CachedGenreScreen(System.currentTimeMillis(), it.data)) }

    /** The screen of one hub item, e.g. the "action" item of the "genres" hub. */
    suspend fun fetchHubItemSpec(hubType: String, slug: String): ApiResult<GenreScreenResponse> =
        backendClient.getHubItemScreen(hubType, slug)

    /** The screen of one drill-in, e.g. the "northwind-pictures" item of the "companies" family. */
    suspend fun fetchDrillInSpec(family: String, slug: String): ApiResult<GenreScreenResponse> =
        backendClient.getDrillInScreen(family, slug)

    /** The hub screen of [hubType] ("genres", "decades", …), cached like the item screens. */
    suspend fun getHubScreen(hubType: String): Result<GenreScreenResponse> {
        val key = "hub_$hubType"
        cacheStore.get(key)?.let { cached ->
            if (System.currentTimeMillis() - cached.cachedAt > TTL_MS && refreshingKeys.add(key)) {
                appScope.launch {
                    try { fetchAndStore(key) { backendClient.getHubScreenSafeApiCall(hubType) } } finally { refreshingKeys.remove(key) }
                }
            }
            return Result.success(cached.response)
        }
        return when (val result = fetchAndStore(key) { backendClient.getHubScreenSafeApiCall(hubType) }) {
            is ApiResult.Success -> Result.success(result.data)
            is ApiResult.HttpError -> Result.failure(Exception(apiErrorText(result.body, result.code)))
            is ApiResult.NetworkError -> Result.failure(Exception(result.message))
        }
    }

    private companion object {
        const val TAG = "GenreScreenRepo"
        const val TTL_MS = 24 * 3_600_000L
    }
}
