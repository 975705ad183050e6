/*
 * Describes one stream; width and height become null when the JSON omits them.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class YouTubeStreamResult(
    val url: String,
    val quality: String,
    val format: String,
    val width: Int? = null,
    val height: Int? = null
)
