/*
 * Splits trailer videos into playable and unplayable lists with an optional reason, and missing
 * keys fall back to their defaults.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class TrailerV2Result(
    val videos: List<TrailerVideo> = emptyList(),
    val reason: String? = null,
    val unplayable: List<TrailerVideo> = emptyList(),
)
