/*
 * Serializable model holding a list of adaptive formats; a missing field decodes to an empty list.
 */
package app.selvivia.androidtv.utils

import kotlinx.serialization.Serializable

@Serializable
data class StreamingData(
    val adaptiveFormats: List<AdaptiveFormat> = emptyList(),
)
