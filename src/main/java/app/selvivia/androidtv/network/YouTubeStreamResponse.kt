/*
 * Decodes a JSON object whose single stream field holds a YouTubeStreamResult.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class YouTubeStreamResponse(
    val stream: YouTubeStreamResult
)
