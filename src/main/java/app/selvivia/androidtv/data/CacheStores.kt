package app.selvivia.androidtv.data

import android.content.Context
import android.util.LruCache
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.io.File

/** Human-readable size for the cache diagnostics: 1536 gives "1.5 KB". */
internal fun formatBytes(bytes: Long): String = when {
    bytes < 1024 -> "$bytes B"
    bytes < 1024 * 1024 -> "%.1f KB".format(bytes / 1024.0)
    else -> "%.1f MB".format(bytes / (1024.0 * 1024.0))
}

/**
 * Meta cache: an LRU of [CachedMetaEntry] in memory and one JSON file per title under
 * `cacheDir/meta_cache`, trimmed to [MAX_DISK_FILES] files.
 */
class MetaCacheStore(context: Context) {
    val cacheDir = File(context.cacheDir, "meta_cache")
    val json = Json { ignoreUnknownKeys = true }
    val memoryCache = MetaEntryMemoryCache(64, 0.75f, true)

    fun cacheFile(key: String) = File(cacheDir, "$key.json")

    fun key(type: String, id: String, region: String?) =
        listOfNotNull(type, id, region).joinToString("_") { it.replace(Regex("[^A-Za-z0-9._-]"), "_") }

    suspend fun get(type: String, id: String, region: String? = null): CachedMetaEntry? {
        val key = key(type, id, region)
        synchronized(this) { memoryCache[key] }?.let { return it }
        return withContext(Dispatchers.IO) { readEntryAndCache(key) }
    }

    fun isExpired(entry: CachedMetaEntry): Boolean = System.currentTimeMillis() - entry.cachedAt > TTL_MS

    suspend fun put(type: String, id: String, meta: Meta, offline: Boolean = false, region: String? = null, hasFullMeta: Boolean = true) {
        val key = key(type, id, region)
        val entry = CachedMetaEntry(meta, hasFullMeta, System.currentTimeMillis())
        synchronized(this) {
            // A thin entry never replaces a full one in memory either.
            val current = memoryCache[key]
            if (hasFullMeta || current == null || !current.hasFullMeta) memoryCache[key] = entry
        }
        if (!offline) withContext(Dispatchers.IO) { writeEntry(key, entry, hasFullMeta, false) }
    }

    /** Every entry on disk, read without touching the memory cache. */
    suspend fun readAll(): List<Pair<String, CachedMetaEntry>> = withContext(Dispatchers.IO) {
        cacheDir.listFiles().orEmpty().mapNotNull { f -> f.name.removeSuffix(".json").let { k -> readEntry(k)?.let { k to it } } }
    }

    fun enforceDiskLimit() {
        val files = cacheDir.listFiles() ?: return
        if (files.size <= MAX_DISK_FILES) return
        files.sortedBy { it.lastModified() }.take(files.size - MAX_DISK_FILES).forEach { it.delete() }
    }

    suspend fun logDiagnostics() {
        val mem = synchronized(this) { memoryCache.size }
        val files = cacheDir.listFiles()
        AppLog.w("CacheDiag", "Meta — memory: $mem/2000 | disk: ${files?.size ?: 0}/$MAX_DISK_FILES files, ${formatBytes(files?.sumOf { it.length() } ?: 0L)}")
    }

    companion object {
        const val MAX_DISK_FILES = 2000
        const val TTL_MS = 7 * 24 * 3_600_000L
    }
}

/** Cache of expanded Genre-screen responses: 40 in memory, one JSON file per key on disk. */
class GenreScreenCacheStore(context: Context) {
    val cacheDir = File(context.cacheDir, "genre_screen")
    val json = Json { ignoreUnknownKeys = true }
    val memoryCache = GenreScreenMemoryCache(40, 0.75f, true)

    fun formatBytes(bytes: Long) = app.selvivia.androidtv.data.formatBytes(bytes)

    suspend fun get(key: String): CachedGenreScreen? =
        synchronized(this) { memoryCache[key] } ?: withContext(Dispatchers.IO) { GenreScreenDiskGet(this@GenreScreenCacheStore, key)() }

    suspend fun put(key: String, entry: CachedGenreScreen) {
        synchronized(this) { memoryCache[key] = entry }
        withContext(Dispatchers.IO) { GenreScreenDiskPut(this@GenreScreenCacheStore, key, entry)() }
    }

    suspend fun logDiagnostics() = GenreScreenDiagnostics(this)()

    fun clear() {
        synchronized(this) { memoryCache.clear() }
        cacheDir.deleteRecursively()
    }
}

/** Cache of Hub discover responses: 40 in memory, one JSON file per key on disk. */
class HubDiscoverCacheStore(context: Context) {
    val cacheDir = File(context.cacheDir, "hub_discover")
    val json = Json { ignoreUnknownKeys = true }
    val memoryCache = LruCache<String, CachedHubDiscover>(40)

    companion object {
        /** The entry without [imdbId] in any row, or the same instance when nothing matched. */
        fun pruneEntry(entry: CachedHubDiscover, imdbId: String): CachedHubDiscover {
            val rows = entry.response.rows.map { row -> row.copy(items = row.items.filterNot { it.imdbId == imdbId }) }
            return if (rows == entry.response.rows) entry else entry.copy(response = entry.response.copy(rows = rows))
        }
    }
}

/** Cache of keyword rows: 100 in memory, one JSON file per key under `cacheDir/keyword_rows`. */
class KeywordRowCacheStore(context: Context) {
    val rootDir = File(context.cacheDir, "keyword_rows")
    val json = Json { ignoreUnknownKeys = true }
    val memoryCache = object : LinkedHashMap<String, CachedKeywordRow>(100, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CachedKeywordRow>?) = size > 100
    }

    suspend fun get(key: String): CachedKeywordRow? =
        synchronized(this) { memoryCache[key] } ?: withContext(Dispatchers.IO) { readDiskEntry(key) }

    suspend fun put(key: String, entry: CachedKeywordRow) {
        synchronized(this) { memoryCache[key] = entry }
        withContext(Dispatchers.IO) { putEntry(key, entry) }
    }

    companion object {
        fun pruneEntry(entry: CachedKeywordRow, imdbId: String): CachedKeywordRow {
            val items = entry.items.filterNot { it.imdbId == imdbId || it.id == imdbId }
            return if (items.size == entry.items.size) entry else entry.copy(items = items)
        }
    }
}
