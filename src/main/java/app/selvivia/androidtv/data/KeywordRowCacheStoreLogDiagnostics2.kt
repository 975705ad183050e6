/*
 * Logs the memoryCache entry count, the file count and the total byte size under rootDir, and
 * never throws.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog

suspend fun KeywordRowCacheStore.logDiagnostics() {
    try {
        val memSize: Int
        synchronized(this) { memSize = memoryCache.size }

        // listFiles returns null when rootDir is missing or unreadable, so that case logs zero
        // files and zero bytes.
        val files = rootDir.listFiles()
        val diskFiles = files?.size ?: 0
        var diskBytes = 0L
        files?.forEach { diskBytes += it.length() }

        AppLog.w(
            "CacheDiag",
            "KeywordRow — memory: $memSize/100 | disk: $diskFiles files (no limit), ${formatBytes(diskBytes)}",
            null,
        )
    } catch (e: Exception) {
        AppLog.w("CacheDiag", "KeywordRow diag failed: ${e.message}", null)
    }
}
