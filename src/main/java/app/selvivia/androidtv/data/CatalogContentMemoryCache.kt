package app.selvivia.androidtv.data

/** Memory cache of catalog content; drops the eldest entry once it holds more than 100. */
class CatalogContentMemoryCache(
    initialCapacity: Int,
    loadFactor: Float,
    accessOrder: Boolean,
) : LinkedHashMap<String, CachedCatalogContent>(initialCapacity, loadFactor, accessOrder) {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CachedCatalogContent>): Boolean {
        // With accessOrder true the evicted entry is the least recently used; otherwise it is the
        // oldest inserted.
        return this.size > 100
    }
}
