/*
 * Sends authenticated JSON POST requests for one sync profile and returns each outcome as an
 * ApiResult instead of throwing. Each public call encodes its request with jsonBackend's Json and
 * passes it to post. post builds the URL from the profile key and path, adds the bearer token and
 * runs the call on backend's OkHttp client. It decodes a successful body with backend's Json and
 * maps IOException and SerializationException to NetworkError.
 */
package app.selvivia.androidtv.network

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class BackendHttpClientSafeApiCall internal constructor(
    private val backend: BackendHttpClient,
    private val jsonBackend: BackendHttpClient,
    private val pin: String,
    private val profileKey: String,
    private val token: String,
) {
    suspend fun verifyPin(): ApiResult<PinVerifyResponse> =
        post("/pin/verify", jsonBackend.json.encodeToString(PinVerifyRequest(pin)), PinVerifyResponse.serializer())

    suspend fun setPin(): ApiResult<SyncProfile> =
        post("/pin", jsonBackend.json.encodeToString(PinSetRequest(pin)), SyncProfile.serializer())

    /**
     * The pin is sent as the value of a "name" key in a one-entry map, not through a request
     * class.
     */
    suspend fun createMdblistList(): ApiResult<CreateMdblistListResponse> =
        post(
            path = "/mdblist/create-list",
            jsonBody = jsonBackend.json.encodeToString(mapOf("name" to pin)),
            deserializer = CreateMdblistListResponse.serializer(),
        )

    suspend fun createTraktList(): ApiResult<CreateTraktListResponse> =
        post(
            path = "/trakt/create-list",
            jsonBody = jsonBackend.json.encodeToString(mapOf("name" to pin)),
            deserializer = CreateTraktListResponse.serializer(),
        )

    suspend fun requestRecoveryEmail(): ApiResult<RecoveryEmailStatus> =
        post("/recovery-email", jsonBackend.json.encodeToString(RecoveryEmailRequest(pin)), RecoveryEmailStatus.serializer())

    /**
     * A timeout or an unknown host gets a fixed message; any other IOException keeps its own
     * message, or "Network error" when it has none.
     */
    private fun ioFailure(exception: IOException): ApiResult<Nothing> {
        return when (exception) {
            is SocketTimeoutException -> ApiResult.NetworkError("Request timed out")
            is UnknownHostException -> ApiResult.NetworkError("Server unreachable")
            else -> ApiResult.NetworkError(exception.message ?: "Network error")
        }
    }

    private fun <T> post(path: String, jsonBody: String, deserializer: DeserializationStrategy<T>): ApiResult<T> {
        val response = try {
            val request = Request.Builder()
                .url("${"https://api.backend.example".trimEnd('/')}/sync/$profileKey$path")
                .addHeader("Authorization", "Bearer $token")
                .post(jsonBody.toRequestBody("application/json".toMediaType()))
                .build()
            // execute blocks the calling thread until the response arrives.
            backend.client.newCall(request).execute()
        } catch (exception: IOException) {
            // Returns early, since there is no response to close yet.
            return ioFailure(exception)
        }
        // Reading the body can still fail mid-stream, so it has its own IOException handling. A
        // decode failure becomes a NetworkError too.
        return try {
            // use closes the response on every path, even when decoding throws.
            response.use { httpResponse ->
                val body = httpResponse.body?.string().orEmpty()
                if (httpResponse.isSuccessful) {
                    ApiResult.Success(backend.json.decodeFromString(deserializer, body))
                } else {
                    // A non-success body is passed on undecoded with its status code, so a 403
                    // keeps its raw error text.
                    ApiResult.HttpError(body, httpResponse.code)
                }
            }
        } catch (exception: IOException) {
            ioFailure(exception)
        } catch (exception: SerializationException) {
            ApiResult.NetworkError(exception.message ?: "Invalid response")
        }
    }
}
