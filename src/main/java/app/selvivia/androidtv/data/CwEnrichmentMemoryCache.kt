package app.selvivia.androidtv.data

/** Memory cache of continue-watching enrichments; drops the eldest entry once it holds more than 300. */
class CwEnrichmentMemoryCache(
    initialCapacity: Int,
    loadFactor: Float,
    accessOrder: Boolean,
) : LinkedHashMap<String, CachedCwEnrichment>(initialCapacity, loadFactor, accessOrder) {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CachedCwEnrichment>): Boolean {
        // One entry is dropped per insert, so putAll of many new keys still ends at 300.
        return this.size > 300
    }
}
