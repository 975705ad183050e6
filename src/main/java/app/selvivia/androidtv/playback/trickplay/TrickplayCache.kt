package app.selvivia.androidtv.playback.trickplay

import android.os.SystemClock

/**
 * In-memory trickplay cache.
 *
 * Bounded by [maxBytes]; eviction is LRU on whole videos (not per sheet) so a
 * partially-fetched film either survives or goes as a unit.
 */
class TrickplayCache(
  internal val maxBytes: Long = 32L * 1024 * 1024,
  internal val now: () -> Long = SystemClock::elapsedRealtime,
) {
  internal class Entry(
    var manifest: TrickplayManifest?,
    var manifestAtMs: Long,
  ) {
    val sheets = mutableMapOf<Int, ByteArray>()
    var bytes = 0L
  }

  // LinkedHashMap in access order = LRU. All access is @Synchronized.
  internal val entries = LinkedHashMap<String, Entry>(8, 0.75f, true)
  /**
   * Sum of cached sheet bytes only; manifests are not counted against maxBytes.
   */
  internal var totalBytes = 0L

  @Synchronized
  fun manifest(videoId: String): TrickplayManifest? = entries[videoId]?.manifest

  @Synchronized
  fun setManifest(videoId: String, manifest: TrickplayManifest?) {
    val entry = entries[videoId]
    if (entry == null) {
      // A manifest, even null, creates the entry that putSheet requires.
      entries[videoId] = Entry(manifest, now())
    } else {
      entry.manifest = manifest
      entry.manifestAtMs = now()
    }
  }

  @Synchronized
  fun sheetCount(videoId: String): Int = entries[videoId]?.sheets?.size ?: 0

  @Synchronized
  fun putSheet(videoId: String, index: Int, data: ByteArray) {
    val entry = entries[videoId] ?: return // sheets are only kept for videos with an entry
    // A replaced sheet's size is subtracted first, so each index is counted once.
    entry.sheets.put(index, data)?.let {
      entry.bytes -= it.size
      totalBytes -= it.size
    }
    entry.bytes += data.size
    totalBytes += data.size
    // The video just written is protected from being evicted by its own sheet.
    evictIfNeeded(protect = videoId)
  }

  @Synchronized
  fun remove(videoId: String) {
    entries.remove(videoId)?.let { totalBytes -= it.bytes }
  }

  private fun evictIfNeeded(protect: String) {
    // Access order makes iteration start at the least recently read or written video.
    val it = entries.entries.iterator()
    while (totalBytes > maxBytes && it.hasNext()) {
      val e = it.next()
      if (e.key == protect) continue
      totalBytes -= e.value.bytes
      it.remove()
    }
    // The protected video is never evicted, so a single film bigger than the
    // whole budget can leave totalBytes above maxBytes.
  }

  companion object {
    /** App-wide instance. */
    val shared = TrickplayCache()
  }
}
