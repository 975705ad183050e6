/*
 * Serializable request body carrying a single email address for recovery.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class RecoveryEmailRequest(
    val email: String,
)
