/*
 * Records a failed trailer embed's outcome, reason and YouTube-open option.
 */
package app.selvivia.androidtv.playback.trailer

internal data class EmbedFailure(
  val outcome: String,
  val reason: String,
  val canOpenInYouTube: Boolean,
)
