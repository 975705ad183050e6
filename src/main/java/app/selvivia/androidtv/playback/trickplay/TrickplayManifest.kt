package app.selvivia.androidtv.playback.trickplay

import kotlinx.serialization.Serializable

/** Thumbnail-timeline manifest. */
@Serializable
data class TrickplayManifest(
  val version: Int = 1,
  val durationMs: Long,
  val intervalMs: Long,
  val count: Int,
  val width: Int,
  val height: Int,
  val columns: Int,
  val rows: Int,
  val source: String? = null,
  val sheets: List<TrickplaySheet> = emptyList(),
  val expires: Long = 0,
)
