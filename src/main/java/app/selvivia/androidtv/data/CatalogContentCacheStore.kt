package app.selvivia.androidtv.data

import android.content.Context
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.tmdbLanguageCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File

/**
 * Cache for already-parsed catalog content.
 *
 * Two entry shapes share one family — [CachedCatalogContent] is a sealed type:
 *   - [CachedCatalogContent.Previews] — full [MetaPreview] lists.
 *   - [CachedCatalogContent.IdList]   — a thin grid of IMDB ids.
 *
 * Storage: JSON files in `cacheDir/catalog_content/` + an in-memory LRU map.
 *
 * THREAD SAFETY:
 * - memoryCache is a LinkedHashMap in access-order mode (LRU). It is NOT thread-safe by itself.
 * - All reads/writes to memoryCache are serialized via `synchronized(this)`.
 * - get() reads memory under lock, falls back to disk I/O on IO dispatcher, then upgrades memory.
 * - put() writes memory under lock, then persists to disk on IO dispatcher.
 */
class CatalogContentCacheStore(context: Context) {

    companion object {
        private const val MEMORY_CAPACITY = 32
    }

    private val cacheDir = File(context.cacheDir, "catalog_content")
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Access-order mode makes this an LRU, so even a get() reorders entries and must hold the
     * lock. Inserting a 101st entry drops the least recently used one. MEMORY_CAPACITY only sets
     * the initial table size.
     */
    internal val memoryCache = object : LinkedHashMap<String, CachedCatalogContent>(MEMORY_CAPACITY, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CachedCatalogContent>?): Boolean =
            size > 100
    }

    @Volatile private var checkedLanguage: String? = null
    private val languageStampFile = File(cacheDir, "language.stamp")

    /**
     * Read the stored TMDB language stamp. If it doesn't match the current TMDB language,
     * clear the disk cache — all cached content was fetched in the wrong language and must
     * be re-fetched.
     *
     * Runs once per checked language. Called from get()/put() on IO dispatcher.
     */
    private fun ensureLanguageStamp() {
        // "en" is used when no TMDB language is set. Both get() and put() must use the same
        // fallback so their comparisons agree.
        val currentLanguage = tmdbLanguageCode() ?: "en"
        // This is a double-checked fast path. The volatile read skips the lock once this language
        // has been handled.
        if (checkedLanguage == currentLanguage) return
        synchronized(this) {
            if (checkedLanguage != currentLanguage) {
                try {
                    val stored = if (languageStampFile.exists()) languageStampFile.readText().trim() else null
                    // When no stamp exists yet, nothing is deleted and only the stamp is written
                    // below.
                    if (stored != null && stored != currentLanguage) {
                        AppLog.w("CatalogContentCache", "language changed $stored -> $currentLanguage — clearing catalog content cache")
                        // The stamp file is kept here and is rewritten just below with the new
                        // language.
                        cacheDir.listFiles()?.forEach { file ->
                            if (file != languageStampFile) file.delete()
                        }
                        memoryCache.clear()
                    }
                    if (stored != currentLanguage) {
                        cacheDir.mkdirs()
                        languageStampFile.writeText(currentLanguage)
                    }
                } catch (e: Exception) {
                    AppLog.w("CatalogContentCache", "language stamp check failed: ${e.message}")
                }
                // This is set even when the check threw. A failed check is not retried until the
                // language changes or clear() resets it.
                checkedLanguage = currentLanguage
            }
        }
    }

    suspend fun get(key: String): CachedCatalogContent? {
        if (checkedLanguage != (tmdbLanguageCode() ?: "en")) {
            withContext(Dispatchers.IO) { ensureLanguageStamp() }
        }

        // 1. Memory LRU (fast path)
        getFromMemory(key)?.let { entry ->
            AppLog.w("CatalogContentCache", "get: memory HIT key=$key")
            return entry
        }

        // 2. Disk (slow path — IO dispatcher, not blocking Main)
        return withContext(Dispatchers.IO) {
            try {
                // The key becomes the file name, so it must be usable as one.
                val file = File(cacheDir, "$key.json")
                if (!file.exists()) {
                    AppLog.w("CatalogContentCache", "get: MISS key=$key")
                    return@withContext null
                }

                val text = file.readText()
                val entry = json.decodeFromString(CachedCatalogContent.serializer(), text)

                // Re-lock to update memory cache
                synchronized(this@CatalogContentCacheStore) {
                    memoryCache.put(key, entry)
                }

                val count = when (entry) {
                    is CachedCatalogContent.Previews -> entry.items.size
                    is CachedCatalogContent.IdList -> entry.items.size
                }
                AppLog.w("CatalogContentCache", "get: disk HIT key=$key items=$count")
                entry
            } catch (e: Exception) {
                AppLog.w("CatalogContentCache", "get: disk read failed key=$key: ${e.message}")
                // A corrupt or undecodable file counts as a miss. It is left on disk and is
                // overwritten by the next put() for that key.
                null
            }
        }
    }

    @Synchronized
    fun getFromMemory(key: String): CachedCatalogContent? {
        return memoryCache.get(key)
    }

    suspend fun put(key: String, entry: CachedCatalogContent) {
        if (checkedLanguage != (tmdbLanguageCode() ?: "en")) {
            withContext(Dispatchers.IO) { ensureLanguageStamp() }
        }

        // Update memory cache (under lock)
        synchronized(this) {
            memoryCache.put(key, entry)
        }

        val count = when (entry) {
            is CachedCatalogContent.Previews -> entry.items.size
            is CachedCatalogContent.IdList -> entry.items.size
        }
        AppLog.w("CatalogContentCache", "put: key=$key items=$count")

        // Persist to disk on IO dispatcher (entry is immutable — safe to use outside lock)
        withContext(Dispatchers.IO) {
            val jsonStr = json.encodeToString(CachedCatalogContent.serializer(), entry)
            // Write failures are not caught here and propagate to the caller of put(). The memory
            // entry has already been stored by then.
            File(cacheDir, "$key.json").writeText(jsonStr)
            logDiagnostics()
        }
    }

    /**
     * Wipe the entire on-disk catalog-content cache (language stamp included) and the whole
     * memory cache, WITHOUT re-writing the language stamp — the next [get]/[put] runs
     * [ensureLanguageStamp] again and re-stamps for the current language.
     */
    fun clear() {
        synchronized(this) {
            memoryCache.clear()
            // Resetting this makes the next get()/put() recreate the directory and the stamp after
            // deleteRecursively removes them.
            checkedLanguage = null
        }
        try {
            cacheDir.deleteRecursively()
            AppLog.w("CatalogContentCache", "clear: all catalog content cache cleared")
        } catch (e: Exception) {
            AppLog.w("CatalogContentCache", "clear failed: ${e.message}")
        }
    }

    /**
     * Drops every [CachedCatalogContent.Previews] entry (memory and disk) whose key starts with
     * "${profile}_". [CachedCatalogContent.IdList] entries and keys without the prefix are left
     * untouched.
     */
    suspend fun evictPreviewsForProfile(profile: String) {
        val prefix = "${profile}_"
        var diskEvicted = 0
        val memoryEvicted = synchronized(this) {
            val it = memoryCache.entries.iterator()
            var n = 0
            while (it.hasNext()) {
                val e = it.next()
                // Only Previews are dropped here. IdList entries with the same prefix stay in
                // memory.
                if (e.key.startsWith(prefix) && e.value is CachedCatalogContent.Previews) {
                    it.remove()
                    n++
                }
            }
            n
        }
        withContext(Dispatchers.IO) {
            try {
                cacheDir.listFiles()?.forEach { file ->
                    if (!file.name.startsWith(prefix)) return@forEach
                    try {
                        val entry = json.decodeFromString(CachedCatalogContent.serializer(), file.readText())
                        // A file is counted only if the delete actually succeeded.
                        if (entry is CachedCatalogContent.Previews && file.delete()) diskEvicted++
                    } catch (e: Exception) {
                        // Unreadable → skip, don't delete.
                        AppLog.w("CatalogContentCache", "evictPreviewsForProfile: skip unreadable file=${file.name}: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                AppLog.w("CatalogContentCache", "evictPreviewsForProfile: disk walk failed: ${e.message}")
            }
        }
        AppLog.w("CatalogContentCache", "evictPreviewsForProfile profile=$profile memory=$memoryEvicted disk=$diskEvicted")
    }

    /**
     * Drop [key] from every cached entry's content list in the disk JSON files and the memory
     * cache without clearing the whole cache.
     *
     * Scans every file in [cacheDir] and writes the pruned entry back to the same file.
     *
     * No-op if [key] is not present anywhere.
     */
    suspend fun removeId(key: String) = withContext(Dispatchers.IO) {
        val files = cacheDir.listFiles() ?: return@withContext
        for (file in files) {
            // The language stamp is not JSON, so it fails to decode and is skipped by the catch
            // below.
            try {
                val text = file.readText()
                val entry = json.decodeFromString(CachedCatalogContent.serializer(), text)
                val pruned = pruneEntry(entry, key)
                // pruneEntry returns the same instance when nothing matched, so files that did not
                // change are never rewritten.
                if (pruned !== entry) {
                    file.writeText(json.encodeToString(CachedCatalogContent.serializer(), pruned))
                }
            } catch (e: Exception) {
                // Unreadable file → skip it.
                AppLog.w("CatalogContentCache", "removeId: skip unreadable file=${file.name}: ${e.message}")
            }
        }
        synchronized(this@CatalogContentCacheStore) {
            for (e in memoryCache.entries) {
                val pruned = pruneEntry(e.value, key)
                if (pruned !== e.value) e.setValue(pruned)
            }
        }
    }

    /** Pure-function filter of [key] out of an entry's matching content list. */
    internal fun pruneEntry(entry: CachedCatalogContent, key: String): CachedCatalogContent =
        when (entry) {
            is CachedCatalogContent.Previews -> {
                // Previews match on id, while IdList entries match on imdbId.
                val filtered = entry.items.filterNot { it.id == key }
                if (filtered.size == entry.items.size) entry
                else entry.copy(items = filtered)
            }
            is CachedCatalogContent.IdList -> {
                val filtered = entry.items.filterNot { it.imdbId == key }
                if (filtered.size == entry.items.size) entry
                else entry.copy(items = filtered)
            }
        }

    fun logDiagnostics() {
        try {
            val memSize = synchronized(this) { memoryCache.size }
            val files = cacheDir.listFiles()
            val fileCount = files?.size ?: 0
            val diskBytes = files?.sumOf { it.length() } ?: 0L
            // For example, 1536 bytes is shown as "1.5 KB" and 3145728 bytes as "3.0 MB".
            val sizeStr = when {
                diskBytes < 1024 -> "$diskBytes B"
                diskBytes < 1024 * 1024 -> "%.1f KB".format(diskBytes / 1024.0)
                else -> "%.1f MB".format(diskBytes / (1024.0 * 1024.0))
            }
            // The 100 here matches the limit in removeEldestEntry. The disk has no limit.
            AppLog.w("CacheDiag", "CatalogContent — memory: $memSize/100 | disk: $fileCount files (no limit), $sizeStr")
        } catch (e: Exception) {
            AppLog.w("CacheDiag", "CatalogContent diag failed: ${e.message}")
        }
    }
}
