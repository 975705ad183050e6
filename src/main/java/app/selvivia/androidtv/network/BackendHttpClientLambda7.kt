/*
 * Two calls on the same /sync/{syncId} URL that differ only in method, HEAD and DELETE. Both
 * return ApiResult<Unit>, so the status code alone decides the result.
 */
package app.selvivia.androidtv.network

import okhttp3.Request

// ── HEAD and DELETE endpoints ───────────────────────────────────────────

suspend fun BackendHttpClient.checkSyncExists(
    token: String, syncId: String,
) = safeApiCallNoBody {
    // A HEAD reply has no body, so a failure comes back as HttpError with empty text and its
    // status, for example 404.
    Request.Builder().url("https://api.backend.example".trimEnd('/') + "/sync/" + syncId)
        .addHeader("Authorization", "Bearer $token").head().build()
}

suspend fun BackendHttpClient.deleteAccount(
    token: String, syncId: String,
) = safeApiCallNoBody {
    Request.Builder().url("https://api.backend.example".trimEnd('/') + "/sync/" + syncId)
        .addHeader("Authorization", "Bearer $token").delete().build()
}
