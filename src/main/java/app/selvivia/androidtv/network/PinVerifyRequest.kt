/*
 * Serializable request body that carries the single pin to verify.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class PinVerifyRequest(val pin: String)
