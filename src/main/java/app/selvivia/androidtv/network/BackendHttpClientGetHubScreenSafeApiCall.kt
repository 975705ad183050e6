/*
 * Two suspend extensions on BackendHttpClient send a GET to a fixed base URL and map the outcome
 * to ApiResult. A successful status decodes the body with the client's json, any other status
 * becomes HttpError with the raw body and code, and transport exceptions become NetworkError. The
 * hub request sends no token, while the content filters request sends a bearer token.
 */
package app.selvivia.androidtv.network

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException

import okhttp3.Request

/**
 * Return the safeApiCall Result for getHubScreen.
 */
suspend fun BackendHttpClient.getHubScreenSafeApiCall(hubType: String): ApiResult<GenreScreenResponse> {
    // I/O and decoding failures become NetworkError.
    return try {
        // Any trailing slash on the base is trimmed before the path is added, and hubType goes in
        // as given, so "movies" yields /screens/hub/movies.
        val request = Request.Builder()
            .url("${"https://api.backend.example".trimEnd('/')}/screens/hub/$hubType")
            .get()
            .build()
        // use closes the response on every path, including when decoding throws. The call and the
        // body read run on Dispatchers.IO, whichever thread the caller is on.
        withContext(Dispatchers.IO) { client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string() ?: ""
            // A missing body was read as an empty string, so on a success status decoding throws
            // and ends in the SerializationException branch below.
            if (response.isSuccessful) {
                ApiResult.Success(json.decodeFromString<GenreScreenResponse>(responseBody))
            } else {
                ApiResult.HttpError(responseBody, response.code)
            }
        } }
    } catch (e: SocketTimeoutException) {
        // SocketTimeoutException and UnknownHostException both extend IOException, so they sit
        // before the IOException branch to get their own fixed messages.
        ApiResult.NetworkError("Request timed out")
    } catch (e: UnknownHostException) {
        ApiResult.NetworkError("Server unreachable")
    } catch (e: IOException) {
        ApiResult.NetworkError(e.message ?: "Network error")
    } catch (e: SerializationException) {
        ApiResult.NetworkError(e.message ?: "Invalid response")
    }
}

/**
 * Return the safeApiCall Result for getContentFiltersDefaults.
 */
suspend fun BackendHttpClient.getContentFiltersDefaultsSafeApiCall(token: String): ApiResult<ContentFiltersState> {
    return try {
        val request = Request.Builder()
            .url("${"https://api.backend.example".trimEnd('/')}/sync/content-filters/defaults")
            .addHeader("Authorization", "Bearer $token")
            .get()
            .build()
        // There is no dispatcher switch here, so the blocking call runs on the caller's thread,
        // and a SerializationException from decoding is not caught but reaches the caller.
        client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string() ?: ""
            if (response.isSuccessful) {
                ApiResult.Success(json.decodeFromString<ContentFiltersState>(responseBody))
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
    }
}
