/*
 * Serializable request body that carries the single pin to set.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class PinSetRequest(val pin: String)
