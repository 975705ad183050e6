package app.selvivia.androidtv.ui

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Device registration state.
 */
sealed class DeviceState {
    data object Pending : DeviceState()
    data object Registered : DeviceState()
    data object Offline : DeviceState()
    data class Blocked(val message: String, val httpCode: Int) : DeviceState() {
        /**
         * This hashes the same two fields that the generated equals compares, so equal instances
         * still get equal hashes.
         */
        override fun hashCode(): Int = httpCode.hashCode() * 31 + message.hashCode()

        override fun toString(): String = "Blocked(httpCode=$httpCode, message=$message)"
    }
    data class RegistrationFailed(val failure: RegistrationFailure) : DeviceState()
}

/**
 * The backend's "device blocked" answer on /devices/register or /devices/me: HTTP 403, with the
 * reason in the JSON body's "message" (or "error") field, else the body itself. Null for any other
 * answer.
 */
internal fun blockedStateFor(body: String, code: Int): DeviceState.Blocked? {
    if (code != 403) return null
    val json = runCatching { Json.parseToJsonElement(body) as? JsonObject }.getOrNull()
    val message = listOf("message", "error").firstNotNullOfOrNull { key ->
        (json?.get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content
    }
    return DeviceState.Blocked(message ?: body, code)
}
