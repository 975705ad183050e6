/*
 * Serializable reply whose valid flag defaults to false when missing.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class PinVerifyResponse(val valid: Boolean = false)
