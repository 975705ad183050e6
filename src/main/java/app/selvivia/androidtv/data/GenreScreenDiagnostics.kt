/*
 * Logs how many entries the genre screen cache holds in memory and how many files, and how many
 * bytes in total, its cache directory holds. The memory count is read under the store's lock, and
 * a null listFiles result, as for a missing directory, gives zero counts.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog

internal class GenreScreenDiagnostics(private val store: GenreScreenCacheStore) {
    suspend operator fun invoke() {
        try {
            val memCount = synchronized(store) { store.memoryCache.size }
            val files = store.cacheDir.listFiles()
            val diskCount = files?.size ?: 0
            val diskBytes = files?.sumOf { it.length() } ?: 0L
            AppLog.w(
                TAG,
                "GenreScreen — memory: $memCount/40 | disk: $diskCount files " +
                    "(no limit), ${store.formatBytes(diskBytes)}",
            )
        } catch (e: Exception) {
            AppLog.w(TAG, "GenreScreen diag failed: ${e.message}")
        }
    }

    private companion object {
        const val TAG = "CacheDiag"
    }
}
