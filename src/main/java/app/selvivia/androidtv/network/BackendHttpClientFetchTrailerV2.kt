/*
 * Two backend GETs written out by hand rather than through the class's call helper, each run
 * blocking on Dispatchers.IO. Both map the outcome into ApiResult the same way: a 2xx body is
 * decoded with the client's Json, and other statuses become HttpError with body and code.
 * Timeouts, unknown hosts and other IOExceptions become NetworkError with fixed or exception
 * messages. fetchTrailerV2 looks up a trailer by IMDb id and title without an Authorization
 * header, while fetchCatalogItems fetches a synced catalog's items with the bearer token.
 */
package app.selvivia.androidtv.network

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

// ── v2 trailer endpoint ─────────────────────────────────────────────────

suspend fun BackendHttpClient.fetchTrailerV2(
    imdbId: String, title: String, type: String, year: Int?,
    season: Int?, language: String?,
): ApiResult<TrailerV2Response> = withContext(Dispatchers.IO) {
    try {
        val url = buildString {
            append("https://api.backend.example".trim().trimEnd('/'))
            append("/youtube/trailer/v2")
            append("?imdb_id=${imdbId.trim()}")
            // The title is URL-encoded, so "Up & Away" becomes Up+%26+Away and its ampersand
            // cannot end the parameter.
            append("&title=${URLEncoder.encode(title, "UTF-8")}")
            append("&type=$type")
            // year, season and language are appended only when non-null, so a call without them
            // sends just imdb_id, title and type.
            year?.let { append("&year=$it") }
            season?.let { append("&season=$it") }
            language?.let { append("&language=${URLEncoder.encode(it, "UTF-8")}") }
        }
        val req = Request.Builder().url(url).get().build()
        client.newCall(req).execute().use { res ->
            val raw = res.body?.string() ?: ""
            if (res.isSuccessful) {
                val parsed = json.decodeFromString(TrailerV2Response.serializer(), raw)
                ApiResult.Success(parsed)
            } else ApiResult.HttpError(raw, res.code)
        }
    } catch (e: SocketTimeoutException) { ApiResult.NetworkError("Request timed out") }
    catch (e: UnknownHostException) { ApiResult.NetworkError("Server unreachable") }
    catch (e: IOException) { ApiResult.NetworkError(e.message ?: "Network error") }
}

// ── Catalog items (/api/catalog-results/{sync_id}/{catalog_id}/items) ─────────

suspend fun BackendHttpClient.fetchCatalogItems(
    token: String,
    syncId: String, catalogId: String, mediaType: String,
    sort: String?, language: String?,
): ApiResult<SyncCatalogContentResponse> = withContext(Dispatchers.IO) {
    try {
        val params = mutableListOf<String>()
        // mixed sends no media_type at all. For example, movie with sort popular and no language
        // gives ?media_type=movie&sort=popular, while mixed with neither sort nor language gives
        // no query string.
        if (mediaType != "mixed") params += "media_type=$mediaType"
        sort?.let { params += "sort=$it" }
        language?.let { params += "language=$it" }
        val query = if (params.isEmpty()) "" else "?${params.joinToString("&")}"
        val req = Request.Builder()
            .url("https://api.backend.example".trimEnd('/') + "/api/catalog-results/" + syncId + "/" + catalogId + "/items" + query)
            .addHeader("Authorization", "Bearer $token").get().build()
        client.newCall(req).execute().use { res ->
            val raw = res.body?.string() ?: ""
            if (res.isSuccessful) ApiResult.Success(json.decodeFromString(SyncCatalogContentResponse.serializer(), raw))
            else ApiResult.HttpError(raw, res.code)
        }
    } catch (e: SocketTimeoutException) { ApiResult.NetworkError("Request timed out") }
    catch (e: UnknownHostException) { ApiResult.NetworkError("Server unreachable") }
    catch (e: IOException) { ApiResult.NetworkError(e.message ?: "Network error") }
}
