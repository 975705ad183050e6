/*
 * Two calls on a sync's sub-resources through safeApiCallNoBody: a DELETE of one episode-provider
 * preference and a POST that hides an item. Both send the bearer token and report only success or
 * failure.
 */
package app.selvivia.androidtv.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// ── DELETE and POST endpoints ───────────────────────────────────────────

suspend fun BackendHttpClient.deleteEpisodeProviderPreference(
    token: String, syncId: String, preferenceId: String,
) = safeApiCallNoBody {
    Request.Builder().url("https://api.backend.example".trimEnd('/') + "/sync/" + syncId + "/episode-provider/" + preferenceId)
        .addHeader("Authorization", "Bearer $token").delete().build()
}

suspend fun BackendHttpClient.hideItem(
    token: String, syncId: String, itemId: String,
) = safeApiCallNoBody {
    // OkHttp needs a body for POST, so an empty one with no media type is sent; the item id in the
    // path carries all the data.
    Request.Builder().url("https://api.backend.example".trimEnd('/') + "/sync/" + syncId + "/hidden/" + itemId)
        .addHeader("Authorization", "Bearer $token").post("".toRequestBody(null)).build()
}
