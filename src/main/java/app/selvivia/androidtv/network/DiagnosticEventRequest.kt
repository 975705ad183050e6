/*
 * Describes the JSON body of a diagnostic event. The secondary constructor lets callers pass only
 * event, profile, version and payload, while model, manufacturer and OS release are read from
 * Build.
 */
package app.selvivia.androidtv.network

import android.os.Build
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only eventType is required by the primary constructor, and payload defaults to an empty JSON
 * object rather than null.
 */
@Serializable
data class DiagnosticEventRequest(
    val eventType: String,
    val profileKey: String? = null,
    val appVersion: String? = null,
    val deviceModel: String? = null,
    val manufacturer: String? = null,
    val osVersion: String? = null,
    val sdkVersion: Int? = null,
    val payload: JsonObject = JsonObject(emptyMap()),
) {
    // Fills in the device details from the running build.
    constructor(
        eventType: String,
        profileKey: String?,
        appVersion: String?,
        sdkVersion: Int?,
        payload: JsonObject,
    ) : this(
        eventType,
        profileKey,
        appVersion,
        Build.MODEL,
        Build.MANUFACTURER,
        Build.VERSION.RELEASE,
        sdkVersion,
        payload,
    )
}
