/*
 * Writes one genre screen entry as JSON to its key's file in the store's cache directory, creating
 * the directory first.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog
import java.io.File

internal class GenreScreenDiskPut(
    private val store: GenreScreenCacheStore,
    private val key: String,
    private val entry: CachedGenreScreen,
) {
    suspend operator fun invoke() {
        try {
            store.cacheDir.mkdirs()
            val file = File(store.cacheDir, "$key.json")
            // This replaces any earlier file for the key; failures are logged and not rethrown.
            file.writeText(store.json.encodeToString(entry))
        } catch (e: Exception) {
            AppLog.w(TAG, "put: disk write failed key=$key: ${e.message}")
        }
    }

    private companion object {
        const val TAG = "GenreScreenCache"
    }
}
