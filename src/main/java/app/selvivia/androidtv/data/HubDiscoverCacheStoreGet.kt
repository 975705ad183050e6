/*
 * Reads the key's JSON file from the cache directory, decodes it, and copies the entry into the
 * memory cache.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog

import java.io.File

suspend fun HubDiscoverCacheStore.get(key: String): CachedHubDiscover? {
    // Any read or decode exception is logged and treated as a miss, so the caller gets null.
    return try {
        val file = File(cacheDir, "$key.json")
        if (!file.exists()) {
            AppLog.w("HubDiscoverCache", "get: MISS key=$key")
            return null
        }
        val cached = json.decodeFromString(CachedHubDiscover.serializer(), file.readText())
        synchronized(this) { memoryCache.put(key, cached) }
        AppLog.w("HubDiscoverCache", "get: disk HIT key=$key rows=${cached.response.rows.size}")
        cached
    } catch (e: Exception) {
        AppLog.w("HubDiscoverCache", "get: disk read failed key=$key: ${e.message}")
        null
    }
}
