package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog

/** Reads the entry for [key] from disk and puts it into the memory cache. */
internal suspend fun MetaCacheStore.readEntryAndCache(key: String): CachedMetaEntry? {
    var entry: CachedMetaEntry? = null
    try {
        val file = cacheFile(key)
        if (file.exists()) {
            val s = file.readText()
            val entry1 = json.decodeFromString(CachedMetaEntry.serializer(), s)
            // The memory cache is updated only after a successful decode and under the store's
            // lock; a missing or undecodable file returns null and leaves it unchanged.
            synchronized(this) {
                memoryCache.put(key, entry1)
            }
            entry = entry1
        }
    } catch (e: Exception) {
        AppLog.w("MetaCacheStore", "Failed to read cache for $key: ${e.message}", null)
    }
    return entry
}

/** Reads the entry for [key] from disk only, leaving the memory cache untouched. */
internal suspend fun MetaCacheStore.readEntry(key: String): CachedMetaEntry? {
    // Any exception, including a corrupt file, returns null without logging, the same result as a
    // missing file.
    try {
        val file = cacheFile(key)
        if (file.exists()) {
            val s = file.readText()
            return json.decodeFromString(CachedMetaEntry.serializer(), s)
        }
    } catch (e: Exception) {
    }
    return null
}
