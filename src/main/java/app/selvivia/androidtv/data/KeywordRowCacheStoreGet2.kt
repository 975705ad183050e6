/*
 * Reads a cached row from rootDir/<key>.json, decodes it with the store's json and copies it into
 * memoryCache, so later lookups need not hit the disk.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog
import java.io.File

suspend fun KeywordRowCacheStore.readDiskEntry(key: String): CachedKeywordRow? {
    try {
        val file = File(rootDir, "$key.json")
        if (!file.exists()) {
            AppLog.w("KeywordRowCache", "get: MISS key=$key", null)
            return null
        }

        val decoded = json.decodeFromString(CachedKeywordRow.serializer(), file.readText())

        synchronized(this) { memoryCache.put(key, decoded) }
        AppLog.w("KeywordRowCache", "get: disk HIT key=$key items=${decoded.items.size} page=${decoded.page}", null)
        return decoded
    } catch (e: Exception) {
        AppLog.w("KeywordRowCache", "get: disk read failed key=$key: ${e.message}", null)
        return null
    }
}
