/*
 * Serializable request body holding one required provider string with no default.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class EpisodeProviderRequest(
    val provider: String
)
