/*
 * Models a JSON response whose required trailer field holds one TrailerResult.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class TrailerResponse(
    val trailer: TrailerResult
)
