/*
 * Serializable segment with type, Long start and end values, confidence defaulting to 1.0 and
 * source to empty.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SkipSegmentDto(
    val type: String,
    val startMs: Long,
    val endMs: Long,
    val confidence: Double = 1.0,
    val source: String = "",
)
