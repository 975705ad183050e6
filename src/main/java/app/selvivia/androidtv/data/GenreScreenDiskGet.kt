/*
 * Reads one genre screen entry from its JSON file in the store's cache directory and on success
 * puts it into the store's memory cache under the store's lock.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog
import java.io.File

internal class GenreScreenDiskGet(private val store: GenreScreenCacheStore, private val key: String) {
    suspend operator fun invoke(): CachedGenreScreen? =
        try {
            val file = File(store.cacheDir, "$key.json")
            // A missing file and a failed read or decode both return null; only the log message
            // tells them apart.
            if (!file.exists()) {
                AppLog.w(TAG, "get: MISS key=$key")
                null
            } else {
                val diskEntry = store.json.decodeFromString<CachedGenreScreen>(file.readText())
                synchronized(store) {
                    // The disk entry overwrites any memory entry for the key without comparing
                    // age.
                    store.memoryCache.put(key, diskEntry)
                }
                AppLog.w(TAG, "get: disk HIT key=$key rows=${diskEntry.response.layout.rows.size}")
                diskEntry
            }
        } catch (e: Exception) {
            AppLog.w(TAG, "get: disk read failed key=$key: ${e.message}")
            null
        }

    private companion object {
        const val TAG = "GenreScreenCache"
    }
}
