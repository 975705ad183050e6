/*
 * Serializable wrapper around SkipSegmentDto items; a missing segments key decodes as an empty
 * list.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SkipSegmentsResponseDto(
    val segments: List<SkipSegmentDto> = emptyList(),
)
