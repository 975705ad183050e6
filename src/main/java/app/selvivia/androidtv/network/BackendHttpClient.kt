package app.selvivia.androidtv.network

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Raw HTTP client for the standalone backend.
 * Explicit JSON encode/decode on every request.
 */
class BackendHttpClient(
    val client: OkHttpClient,
    val json: Json = NetworkClients.json,
    val buildIdentity: BuildIdentity? = null,
) {

    /**
     * Sends a PATCH to /sync/{syncId}/profile. A 2xx reply gives Success(Unit) and its body is
     * dropped. Any other status gives HttpError with the body text ("" if absent) and the status
     * code.
     */
    suspend fun patchProfile(
        syncId: String, token: String,
        request: ProfileUpdateRequest,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val body = json.encodeToString(ProfileUpdateRequest.serializer(), request)
                .toRequestBody("application/json".toMediaType())
            val req = Request.Builder().url("https://api.backend.example".trimEnd('/') + "/sync/" + syncId + "/profile")
                .addHeader("Authorization", "Bearer $token").patch(body).build()
            // use closes the response on every path, including error statuses, so the connection
            // is released.
            client.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) ApiResult.Success(Unit)
                else ApiResult.HttpError(resp.body?.string() ?: "", resp.code)
            }
        } catch (e: SocketTimeoutException) { ApiResult.NetworkError("Request timed out") }
        catch (e: UnknownHostException) { ApiResult.NetworkError("Server unreachable") }
        catch (e: IOException) { ApiResult.NetworkError(e.message ?: "Network error") }
    }

    /**
     * block() runs inside the try on Dispatchers.IO, so callers' body encoding and request
     * building also happen off the calling thread.
     */
    suspend fun safeApiCallNoBody(block: () -> Request): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            client.newCall(block()).execute().use { resp ->
                if (resp.isSuccessful) ApiResult.Success(Unit)
                else ApiResult.HttpError(resp.body?.string() ?: "", resp.code)
            }
        } catch (e: SocketTimeoutException) { ApiResult.NetworkError("Request timed out") }
        catch (e: UnknownHostException) { ApiResult.NetworkError("Server unreachable") }
        catch (e: IOException) { ApiResult.NetworkError(e.message ?: "Network error") }
    }
}
