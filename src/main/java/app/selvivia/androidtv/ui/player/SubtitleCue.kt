/*
 * Holds one subtitle text with its display window as start and end times in milliseconds.
 */
package app.selvivia.androidtv.ui.player

data class SubtitleCue(
    val startTimeMs: Long,
    val endTimeMs: Long,
    val text: String,
)
