/*
 * Keeps enrichment entries in a 32-entry access-ordered memory cache backed by one JSON file per
 * key on disk. Reads check memory first, then fall back to a disk read that decodes the file and
 * adds it to memory unless memory already holds a newer entry by cachedAt. Disk files are written
 * only by persist, which saves whatever memory currently holds for the given keys. Memory access
 * is synchronized on the store instance, and persist calls are serialized by a mutex.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Dual-tier store for CW enrichments: fast sync memory LRU + persistent IO-thread disk files.
 * One JSON file per item: `{cacheDir}/{key}.json`.
 */
class CwEnrichmentStore(private val cacheDir: File) {
    /**
     * The true access-order flag moves an entry to the end on each read, so removeEldestEntry
     * drops the least recently used entry once a put makes the size 33.
     */
    internal val memoryCache =
        object : LinkedHashMap<String, CachedCwEnrichment>(32, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CachedCwEnrichment>?): Boolean =
                size > 32
        }
    private val persistMutex = Mutex()
    /**
     * Files carrying extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Locks the store instance, the same monitor DiskEntryReader uses, because an access-ordered
     * map changes its structure even on get.
     */
    @Synchronized
    fun getFromMemory(key: String): CachedCwEnrichment? = memoryCache[key]

    /** The memory entry, else the disk entry (which then joins the memory cache). */
    suspend fun get(key: String): CachedCwEnrichment? = getFromMemory(key) ?: DiskEntryReader(key)()

    @Suppress("TooGenericExceptionCaught")
    suspend fun persist(keys: Collection<String>) =
        persistMutex.withLock {
            // The mutex stays held across the IO block, so two persist calls never write the same
            // file at once.
            withContext(Dispatchers.IO) {
                try {
                    cacheDir.mkdirs()
                    for (cacheKey in keys) {
                        // Keys no longer in memory, for example already evicted, are skipped and
                        // their disk file is left as it was.
                        val enrichment = getFromMemory(cacheKey) ?: continue
                        val file = File(cacheDir, "$cacheKey.json")
                        file.writeText(json.encodeToString(enrichment))
                    }
                } catch (e: Exception) {
                    // An exception ends the loop, so later keys are not written in that call while
                    // files already written stay.
                    AppLog.w(TAG, "persist failed: ${e.message}")
                }
            }
        }

    internal inner class DiskEntryReader(
        private val key: String,
    ) {
        @Suppress("TooGenericExceptionCaught")
        suspend operator fun invoke(): CachedCwEnrichment? = withContext(Dispatchers.IO) {
            try {
                val file = File(cacheDir, "$key.json")
                if (!file.exists()) {
                    null
                } else {
                    val diskEntry = json.decodeFromString<CachedCwEnrichment>(file.readText())
                    // A newer in-memory entry wins over the one read from disk.
                    synchronized(this@CwEnrichmentStore) {
                        val memCandidate = memoryCache[key]
                        val keepMemory =
                            memCandidate != null && memCandidate.cachedAt > diskEntry.cachedAt
                        val resolved =
                            if (keepMemory) {
                                memCandidate
                            } else {
                                // This put counts as an access and may evict the least recently
                                // used entry.
                                memoryCache.put(key, diskEntry)
                                diskEntry
                            }
                        resolved
                    }
                }
            } catch (e: Exception) {
                AppLog.w(TAG, "disk read failed key=$key: ${e.message}")
                null
            }
        }
    }

    private companion object {
        private const val TAG = "CwEnrichStore"
    }
}
