/*
 * Serializable device-registration response holding only the returned token string.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class DeviceRegisterResponse(
    val token: String
)
