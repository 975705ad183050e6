/*
 * Writes a profile's catalog into DataStore preferences as JSON, and sends three sync requests to
 * the backend: a progress PATCH, a profile PATCH and a library item PUT. Each network helper
 * serializes its request, builds an OkHttp request with a bearer token and runs the call. It
 * decodes the body on success and maps every other outcome to an ApiResult instead of throwing.
 * saveCatalog only edits the preferences object it is handed and never touches the network.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.LibraryItemUpdateRequest
import app.selvivia.androidtv.network.ProfileUpdateRequest
import app.selvivia.androidtv.network.ProgressUpdateRequest
import app.selvivia.androidtv.network.SyncLibraryItem
import app.selvivia.androidtv.network.SyncProfile
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.builtins.ListSerializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Screens are only replaced when a new list is given; definitions and hubs are always written.
internal inline fun CatalogRepositoryImpl.saveCatalog(
    preferences: MutablePreferences,
    profileId: String,
    definitions: List<CatalogDefinition>,
    screens: List<SidebarScreen>?,
    hubs: List<Hub>,
) {
    // Each profile has its own keys, so saving one profile's catalog leaves the other profiles'
    // entries alone.
    preferences[CatalogRepositoryImpl.definitionsKey(profileId)] =
        json.encodeToString(
            ListSerializer(CatalogDefinition.serializer()),
            definitions,
        )
    // An empty list is not null, so it still overwrites the stored screens with "[]".
    screens?.let { replacement ->
        preferences[CatalogRepositoryImpl.screensKey(profileId)] =
            json.encodeToString(
                ListSerializer(SidebarScreen.serializer()),
                replacement,
            )
    }
    preferences[CatalogRepositoryImpl.hubsKey(profileId)] =
        json.encodeToString(ListSerializer(Hub.serializer()), hubs)
}

/**
 * Sends a partial progress update for one library item and returns the item as the server reports
 * it after the change.
 */
internal suspend inline fun BackendHttpClient.patchProgress(
    profileId: String,
    libraryItemId: String,
    token: String,
    request: ProgressUpdateRequest,
): ApiResult<SyncLibraryItem> {
    return try {
        val payload = json.encodeToString(ProgressUpdateRequest.serializer(), request)
        // The trimEnd on the base makes the join produce exactly one slash, so profile "p1" and
        // item "m9" give a path ending in /sync/p1/library/m9.
        val httpRequest = Request.Builder()
            .url("${"https://api.backend.example".trimEnd('/')}/sync/$profileId/library/$libraryItemId")
            .addHeader("Authorization", "Bearer $token")
            .method("PATCH", payload.toRequestBody("application/json".toMediaType()))
            .build()
        // use closes the response even if decoding throws. A missing body is read as "". On a 2xx
        // response that empty string fails to decode, and the resulting serialization exception is
        // not an IOException, so none of the catches below handle it.
        client.newCall(httpRequest).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                ApiResult.Success(json.decodeFromString(SyncLibraryItem.serializer(), body))
            } else {
                // A non-2xx response keeps the raw error body with its status code, for example a
                // 404 with the server's message text.
                ApiResult.HttpError(body, response.code)
            }
        }
    } catch (error: SocketTimeoutException) {
        // SocketTimeoutException and UnknownHostException both extend IOException, so they must
        // come before the general clause or they would never be reached.
        ApiResult.NetworkError("Request timed out")
    } catch (error: UnknownHostException) {
        ApiResult.NetworkError("Server unreachable")
    } catch (error: IOException) {
        // Some IOExceptions carry no message, so a fixed text stands in for null.
        ApiResult.NetworkError(error.message ?: "Network error")
    }
}

/**
 * Accepts an optional per-call timeout, unlike the other two requests.
 */
internal suspend inline fun BackendHttpClient.patchProfile(
    profileId: String,
    token: String,
    request: ProfileUpdateRequest,
    timeoutMillis: Long?,
): ApiResult<SyncProfile> {
    return try {
        val payload = json.encodeToString(ProfileUpdateRequest.serializer(), request)
        val httpRequest = Request.Builder()
            .url("${"https://api.backend.example".trimEnd('/')}/sync/$profileId/profile")
            .addHeader("Authorization", "Bearer $token")
            .method("PATCH", payload.toRequestBody("application/json".toMediaType()))
            .build()
        // The timeout caps the whole call for this request only. When it is null, the client's own
        // timeout settings apply.
        client.newCall(httpRequest).also { call ->
            timeoutMillis?.let { call.timeout().timeout(it, TimeUnit.MILLISECONDS) }
        }.execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                ApiResult.Success(json.decodeFromString(SyncProfile.serializer(), body))
            } else {
                ApiResult.HttpError(body, response.code)
            }
        }
    } catch (error: SocketTimeoutException) {
        ApiResult.NetworkError("Request timed out")
    } catch (error: UnknownHostException) {
        ApiResult.NetworkError("Server unreachable")
    } catch (error: IOException) {
        ApiResult.NetworkError(error.message ?: "Network error")
    }
}

/**
 * Uses the same URL as patchProgress, but with PUT and a LibraryItemUpdateRequest body.
 */
internal suspend inline fun BackendHttpClient.putLibraryItem(
    profileId: String,
    libraryItemId: String,
    token: String,
    request: LibraryItemUpdateRequest,
): ApiResult<SyncLibraryItem> {
    return try {
        val payload = json.encodeToString(LibraryItemUpdateRequest.serializer(), request)
        val httpRequest = Request.Builder()
            .url("${"https://api.backend.example".trimEnd('/')}/sync/$profileId/library/$libraryItemId")
            .addHeader("Authorization", "Bearer $token")
            .method("PUT", payload.toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(httpRequest).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                ApiResult.Success(json.decodeFromString(SyncLibraryItem.serializer(), body))
            } else {
                ApiResult.HttpError(body, response.code)
            }
        }
    } catch (error: SocketTimeoutException) {
        ApiResult.NetworkError("Request timed out")
    } catch (error: UnknownHostException) {
        ApiResult.NetworkError("Server unreachable")
    } catch (error: IOException) {
        ApiResult.NetworkError(error.message ?: "Network error")
    }
}
