package app.selvivia.androidtv.network

import java.util.concurrent.ConcurrentHashMap

/*
 * Suffixes and content types that mark HLS or DASH manifests, plus one shared concurrent cache of
 * probed stream sizes.
 */

// Path suffixes and content types that identify HLS / DASH manifests.
val MANIFEST_PATH_SUFFIXES: List<String> = listOf(".m3u8", ".m3u", ".mpd")
val MANIFEST_CONTENT_TYPES: List<String> = listOf("application/vnd.apple.mpegurl", "application/x-mpegurl", "application/dash+xml")
val cache: ConcurrentHashMap<String, Long> = ConcurrentHashMap()
