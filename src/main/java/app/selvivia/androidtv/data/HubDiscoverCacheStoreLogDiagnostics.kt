/*
 * Logs the memory entry count plus the cache directory's file count and byte total, catching any
 * failure.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog

suspend fun HubDiscoverCacheStore.logDiagnostics() {
    try {
        val memEntries = synchronized(this) { memoryCache.size() }
        val files = cacheDir.listFiles()
        // A null listing (absent directory or I/O error) counts as zero files and zero bytes.
        val diskFiles = files?.size ?: 0
        val diskBytes = files?.sumOf { it.length() } ?: 0L
        AppLog.w("CacheDiag", "HubDiscover \u2014 memory: $memEntries/40 | disk: $diskFiles files (no limit), ${formatBytes(diskBytes)}")
    } catch (e: Exception) {
        AppLog.w("CacheDiag", "HubDiscover diag failed: ${e.message}")
    }
}
