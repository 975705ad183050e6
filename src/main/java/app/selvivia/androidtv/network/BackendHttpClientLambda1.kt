/*
 * Send a one-field JSON update for a synced screen or hub through safeApiCallNoBody, so callers
 * get ApiResult<Unit> and only the status matters. The ids go into
 * /sync/{userId}/screens/{screenId} or /sync/{userId}/hubs/{hubId}, with the bearer token.
 */
package app.selvivia.androidtv.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// ── PATCH endpoints ─────────────────────────────────────────────────────

suspend fun BackendHttpClient.updateScreen(
    token: String, userId: String, screenId: Int, screenLabelByKey: String,
) = safeApiCallNoBody {
    // The body is built inside the block, so it is encoded on the IO dispatcher each time the call
    // runs.
    val body = json.encodeToString(ScreenLayoutUpdateRequest.serializer(), ScreenLayoutUpdateRequest(screenLabelByKey))
        .toRequestBody("application/json".toMediaType())
    Request.Builder().url("https://api.backend.example".trimEnd('/') + "/sync/" + userId + "/screens/" + screenId)
        .addHeader("Authorization", "Bearer $token").patch(body).build()
}

suspend fun BackendHttpClient.updateHub(
    token: String, userId: String, hubId: Int, hubTitle: String,
) = safeApiCallNoBody {
    val body = json.encodeToString(HubLayoutUpdateRequest.serializer(), HubLayoutUpdateRequest(hubTitle))
        .toRequestBody("application/json".toMediaType())
    Request.Builder().url("https://api.backend.example".trimEnd('/') + "/sync/" + userId + "/hubs/" + hubId)
        .addHeader("Authorization", "Bearer $token").patch(body).build()
}
