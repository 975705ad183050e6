/*
 * Performs one GET to the instant search endpoint and wraps the outcome in ApiResult. The query,
 * catalog filter flag and optional language go in the query string, the token goes in a bearer
 * Authorization header, and the HTTP client and JSON decoder come from BackendHttpClient. I/O
 * failures become NetworkError values instead of propagating.
 */
package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.InstantSearchResponse

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException

import okhttp3.Request

class InstantSearchRequest(
    private val backend: BackendHttpClient,
    private val query: String,
    private val language: String?,
    private val token: String,
    private val applyCatalogFilters: Boolean,
) {
    /**
     * OkHttp's execute is synchronous, so run blocks its caller until the response arrives.
     */
    fun run(): ApiResult<InstantSearchResponse> =
        try {
            // trimEnd('/') keeps the joined URL free of a doubled slash before the path.
            val urlBuilder = StringBuilder("${"https://api.service.example".trimEnd('/')}/search/instant")
            // URLEncoder applies form encoding, so "star wars" is sent as "star+wars".
            urlBuilder.append("?q=${URLEncoder.encode(query, "UTF-8")}")
            urlBuilder.append("&apply_catalog_filters=$applyCatalogFilters")
            if (language != null) {
                urlBuilder.append("&language=${URLEncoder.encode(language, "UTF-8")}")
            }
            val request = Request.Builder()
                .url(urlBuilder.toString())
                .addHeader("Authorization", "Bearer $token")
                .get()
                .build()
            // use closes the response on every branch, including when decoding throws.
            backend.client.newCall(request).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                if (resp.isSuccessful) {
                    ApiResult.Success(backend.json.decodeFromString<InstantSearchResponse>(body))
                } else {
                    ApiResult.HttpError(body, resp.code)
                }
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException and UnknownHostException both extend IOException, so these
            // catches must come before the general one or they would never be reached.
            ApiResult.NetworkError("Request timed out")
        } catch (e: UnknownHostException) {
            ApiResult.NetworkError("Server unreachable")
        } catch (e: IOException) {
            ApiResult.NetworkError(e.message ?: "Network error")
        }
}
