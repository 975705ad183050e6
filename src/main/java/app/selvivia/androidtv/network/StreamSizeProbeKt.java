package app.selvivia.androidtv.network;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.ranges.RangesKt;

/**
 * Holds suffixes and content types that mark HLS or DASH manifests, plus one shared concurrent
 * cache.
 */
public abstract class StreamSizeProbeKt {
  // Path suffixes and content types that identify HLS / DASH manifests.
  public static final List MANIFEST_PATH_SUFFIXES = RangesKt.listOf(new String[]{".m3u8", ".m3u", ".mpd"});
  public static final List MANIFEST_CONTENT_TYPES = RangesKt.listOf(new String[]{"application/vnd.apple.mpegurl", "application/x-mpegurl", "application/dash+xml"});
  public static final ConcurrentHashMap cache = new ConcurrentHashMap();
}
