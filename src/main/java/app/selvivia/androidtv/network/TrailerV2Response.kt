/*
 * Wraps one required trailer result, so decoding fails if the trailer key is absent.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class TrailerV2Response(
    val trailer: TrailerV2Result,
)
