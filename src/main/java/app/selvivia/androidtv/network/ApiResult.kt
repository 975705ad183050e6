/*
 * Models a backend call's outcome as success, HTTP error or network error, and turns an HTTP error
 * body into short display text by preferring a JSON "detail" value over the raw body.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class HttpError(val body: String, val code: Int) : ApiResult<Nothing>()
    data class NetworkError(val message: String) : ApiResult<Nothing>()
}

/** Text for an HTTP error: the backend's {"detail": ...} when present, else the start of the body. */
fun apiErrorText(body: String, code: Int): String {
    // Any failure yields null and falls through to the raw body: the body is not JSON, it is not
    // an object, or "detail" is missing, an object or an array.
    val detail = runCatching {
        val element = NetworkClients.json.decodeFromString(JsonElement.serializer(), body)
            .jsonObject["detail"]
        val primitive = element?.jsonPrimitive
        if (primitive == null || primitive is JsonNull) null else primitive.content
    }.getOrNull()?.takeUnless { it.isBlank() }
    // For example, code 500 with an empty body gives "HTTP 500", while a 300-character HTML page
    // gives "HTTP 500: " plus its first 120 trimmed characters.
    val message = detail ?: body.trim().take(120).takeIf { it.isNotEmpty() }
    return if (message != null) "HTTP $code: $message" else "HTTP $code"
}
