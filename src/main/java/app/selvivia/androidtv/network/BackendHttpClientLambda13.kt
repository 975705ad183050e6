/*
 * Upserts a reaction with PUT to {baseUrl}/reactions/{syncId}, dropping a trailing slash from
 * baseUrl. The user, item and reaction type travel in the JSON body, and safeApiCallNoBody reduces
 * the reply to ApiResult<Unit>.
 */
package app.selvivia.androidtv.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// ── PUT endpoints (upserts) ─────────────────────────────────────────────

suspend fun BackendHttpClient.putReaction(
    baseUrl: String, token: String, syncId: String, userId: String, itemId: String, reactionType: Int,
) = safeApiCallNoBody {
    val body = json.encodeToString(ReactionRequest.serializer(), ReactionRequest(userId, itemId, reactionType))
        .toRequestBody("application/json".toMediaType())
    Request.Builder().url("${baseUrl.trimEnd('/')}/reactions/$syncId")
        .addHeader("Authorization", "Bearer $token").put(body).build()
}
