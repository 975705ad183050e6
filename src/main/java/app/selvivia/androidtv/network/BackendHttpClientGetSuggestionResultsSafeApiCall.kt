/*
 * One suspend extension on BackendHttpClient builds a suggestion search URL by hand from optional
 * filters and sends it as a GET with a bearer token. It maps the reply to ApiResult: the decoded
 * body on success, HttpError with the body and code otherwise, and NetworkError for transport or
 * decoding exceptions. It switches no dispatcher, so the blocking call runs on the caller's
 * thread.
 */
package app.selvivia.androidtv.network

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import kotlinx.serialization.SerializationException

import okhttp3.Request

/**
 * Return the safeApiCall Result for getSuggestionResults.
 */
suspend fun BackendHttpClient.getSuggestionResultsSafeApiCall(
    token: String,
    applyCatalogFilters: Boolean,
    keywordIds: List<String>,
    genreIds: List<String>,
    page: Int,
    limit: Int?,
    mediaType: String,
    yearFrom: Int?,
    yearTo: Int?,
    language: String?,
): ApiResult<SuggestionResultsResponse> {
    return try {
        // Only apply_catalog_filters and page are always sent. With true, page 1, empty lists,
        // null options and mediaType "mixed", the URL ends in ?apply_catalog_filters=true&page=1.
        val urlBuilder = StringBuilder()
            .append("${"https://api.backend.example".trimEnd('/')}/search/suggestion")
            .append("?apply_catalog_filters=$applyCatalogFilters")
        if (keywordIds.isNotEmpty()) {
            // The ids are comma-joined before encoding, so the comma is escaped too, and
            // ["12","34"] becomes keywords=12%2C34.
            urlBuilder.append("&keywords=${URLEncoder.encode(keywordIds.joinToString(","), "UTF-8")}")
        }
        if (genreIds.isNotEmpty()) {
            urlBuilder.append("&genres=${URLEncoder.encode(genreIds.joinToString(","), "UTF-8")}")
        }
        urlBuilder.append("&page=$page")
        if (limit != null) urlBuilder.append("&limit=$limit")
        // "mixed" means no media type filter
        if (mediaType != "mixed") urlBuilder.append("&media_type=$mediaType")
        if (yearFrom != null) urlBuilder.append("&year_from=$yearFrom")
        if (yearTo != null) urlBuilder.append("&year_to=$yearTo")
        // Of the single-value options only language is URL-encoded, while the numbers are appended
        // as their decimal text.
        if (language != null) urlBuilder.append("&language=${URLEncoder.encode(language, "UTF-8")}")

        val request = Request.Builder()
            .url(urlBuilder.toString())
            .addHeader("Authorization", "Bearer $token")
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string() ?: ""
            if (response.isSuccessful) {
                ApiResult.Success(json.decodeFromString<SuggestionResultsResponse>(responseBody))
            } else {
                ApiResult.HttpError(responseBody, response.code)
            }
        }
    } catch (e: SocketTimeoutException) {
        ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
        ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
        ApiResult.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
        ApiResult.NetworkError(e.message ?: "Invalid response")
    }
}
