/*
 * Fetches season- or episode-scoped credits for ids starting with "tt" from a backend and keeps up
 * to 16 successful responses in memory. get builds a key from the current profile key, id, season
 * and episode, and returns a cached hit if there is one. Otherwise it runs fetchScopedCredits on
 * the IO dispatcher and caches only a Success. HTTP and network failures are logged and returned
 * as null.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.ScopedCreditsResponse
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.Dispatchers
import okhttp3.Request
import java.io.IOException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow

class ScopedCreditsRepository(
    private val backendClient: BackendHttpClient,
    private val profileKeyState: StateFlow<String?>,
) {

    private val baseUrl: String = "https://api.backend.example"

    // Access-ordered map that evicts the least recently used entry
    private val cache = object : LinkedHashMap<String, ScopedCreditsResponse>(16, 0.75f, true) {
        // The third constructor argument (true) makes reads count as use, so inserting a 17th
        // entry drops the one read least recently.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ScopedCreditsResponse>?): Boolean =
            size > 16
    }

    suspend fun get(id: String, season: Int, episode: Int?): ScopedCreditsResponse? {
        if (!id.startsWith("tt")) return null
        // A season-level lookup gives a key such as "p1:tt1:2:null", so it stays apart from the
        // episode entries for the same id and profile.
        val key = "${profileKeyState.value}:$id:$season:$episode"
        // The lock covers only cache access, so two concurrent misses for one key can both fetch.
        synchronized(this) {
            cache.get(key)?.let {
                return it
            }
        }
        
        val result = withContext(Dispatchers.IO) {
            fetchScopedCredits(backendClient, baseUrl, id, season, episode)
        }

        // Failures are not cached, so the next call for the same key retries.
        return when (result) {
            is ApiResult.Success<ScopedCreditsResponse> -> {
                synchronized(this) {
                    cache.put(key, result.data)
                }
                result.data
            }
            is ApiResult.HttpError -> {
                AppLog.w("ScopedCredits", "HTTP ${result.code} for $id/$season/$episode", null)
                null
            }
            is ApiResult.NetworkError -> {
                AppLog.w("ScopedCredits", "Network error for $id/$season/$episode: ${result.message}", null)
                null
            }
        }
    }

    // GET {base}/meta/credits/{id}?season=&episode= (episode left out when null).
    private suspend fun fetchScopedCredits(client: BackendHttpClient, baseUrl: String, id: String, season: Int, episode: Int?): ApiResult<ScopedCreditsResponse> =
        try {
            // With episode null this builds "{base}/meta/credits/tt1?season=2".
            val url = "${baseUrl.trimEnd('/')}/meta/credits/$id?season=$season" + (episode?.let { "&episode=$it" } ?: "")
            client.client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (response.isSuccessful) ApiResult.Success(client.json.decodeFromString(ScopedCreditsResponse.serializer(), body))
                else ApiResult.HttpError(body, response.code)
            }
        } catch (e: IOException) {
            ApiResult.NetworkError(e.message ?: "Network error")
        }
}
