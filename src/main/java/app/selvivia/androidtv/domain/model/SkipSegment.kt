package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * One skippable segment of the current media. Times are positions on the
 * media's timeline, in milliseconds.
 */
@Serializable
data class SkipSegment(
    val startMs: Long,
    val endMs: Long,
    val type: SkipSegmentType,
    val confidence: Double = 1.0,
    val source: String = "",
)
