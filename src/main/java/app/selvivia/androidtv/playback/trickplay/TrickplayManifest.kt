/*
 * Models a thumbnail-timeline manifest that is fetched over HTTP and decoded leniently, ignoring
 * unknown JSON keys. Callers map a player seek position onto the manifest's timeline with
 * mappedPositionMs, then turn that position into a sprite sheet and pixel offset with tileAt.
 * sameSet compares two manifests while disregarding detectedTotalFrames.
 */
package app.selvivia.androidtv.playback.trickplay

import kotlin.math.abs
import kotlin.math.roundToLong

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

import okhttp3.OkHttpClient
import okhttp3.Request

/** A sheet is named by the URL of its sprite image. */
typealias TrickplaySheet = String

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
  val detectedTotalFrames: Int = 0,
) {
  companion object {
    private val json = Json { ignoreUnknownKeys = true }

    /** GETs and parses the manifest; null when it is missing, refused or unreadable. */
    fun loadRemote(url: String, client: OkHttpClient): TrickplayManifest? = try {
      client.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
        val body = resp.body?.string()
        if (resp.isSuccessful && body != null) json.decodeFromString(serializer(), body) else null
      }
    } catch (e: Exception) {
      null
    }
  }
}


fun mappedPositionMs(
  manifest: TrickplayManifest,
  seekMs: Long,
  durationMs: Long,
): Long? {
  if (manifest.durationMs <= 0L || durationMs <= 0L) return null
  // Rejects durations more than 10% apart: durationMs 6,000,000 with manifest 6,700,000 gives
  // 70,000,000 > 60,000,000, so null.
  if (abs(manifest.durationMs - durationMs) * 100 > 10L * durationMs) return null
  val scale = manifest.durationMs.toDouble() / durationMs
  // Only a ratio inside this narrow band, in either direction, rescales the seek; other close
  // durations keep seekMs unchanged.
  if (scale in 0.95604..0.963 || (1.0 / scale) in 0.95604..0.963) {
      return (seekMs * scale).roundToLong()
  }
  return seekMs
}

internal infix fun TrickplayManifest.sameSet(other: TrickplayManifest?): Boolean =
  other != null && copy(detectedTotalFrames = 0) == other.copy(detectedTotalFrames = 0)

fun TrickplayManifest.tileAt(positionMs: Long): TrickplayTile? {
  if (count <= 0 || intervalMs <= 0L || columns <= 0 || rows <= 0) return null
  // Negative positions clamp to frame 0, and positions past the end clamp to the last frame.
  val frame = (positionMs / intervalMs).coerceIn(0L, count - 1L).toInt()
  val perSheet = rows * columns
  val sheetIndex = frame / perSheet
  val cellIndex = frame % perSheet
  // With intervalMs 10000, a 10x10 grid, 320x180 tiles and count above 123, 1,234,000 ms is frame
  // 123: sheet 1, cell 23, offset (960, 360).
  return TrickplayTile(
      frame,
      sheetIndex,
      (cellIndex % columns) * width,
      (cellIndex / columns) * height,
  )
}
