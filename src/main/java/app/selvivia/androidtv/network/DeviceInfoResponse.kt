/*
 * Decodes a device's details; every field is required, and both timestamps stay as unparsed
 * strings.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class DeviceInfoResponse(
    val id: Int,
    val platform: String,
    val appVersion: String,
    val createdAt: String,
    val lastSeenAt: String
)
