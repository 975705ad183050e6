/*
 * Serializable video details model; lengthSeconds is kept as a string and is null when the key is
 * missing.
 */
package app.selvivia.androidtv.utils

import kotlinx.serialization.Serializable

@Serializable
data class VideoDetails(
    val lengthSeconds: String? = null,
)
