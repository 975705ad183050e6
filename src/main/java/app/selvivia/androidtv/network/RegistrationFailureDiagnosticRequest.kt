package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Body of POST /diagnostics/registration-failure: the device facts of the failed registration,
 * then what is known about the failure (HTTP reply, exception chain, connectivity probe).
 */
@Serializable
data class RegistrationFailureDiagnosticRequest(
    val correlationId: String,
    val timestamp: String,
    val platform: String,
    val appVersion: String,
    val androidId: String? = null,
    val deviceModel: String? = null,
    val deviceManufacturer: String? = null,
    val deviceBrand: String? = null,
    val androidVersion: String? = null,
    val sdkVersion: Int? = null,
    val securityPatch: String? = null,
    val socManufacturer: String? = null,
    val socModel: String? = null,
    val httpStatus: Int? = null,
    val responseBody: String? = null,
    val bodyParseFailed: Boolean = false,
    val exceptionClass: String? = null,
    val message: String? = null,
    val rootCauseClass: String? = null,
    val rootCauseMessage: String? = null,
    val probe: JsonObject? = null,
)
