package app.selvivia.androidtv.data

/** Memory cache of meta entries; drops the eldest entry once it holds more than 2000. */
class MetaEntryMemoryCache(
    initialCapacity: Int,
    loadFactor: Float,
    accessOrder: Boolean,
) : LinkedHashMap<String, CachedMetaEntry>(initialCapacity, loadFactor, accessOrder) {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CachedMetaEntry>): Boolean {
        // This is checked after each insert of a new key: the 2001st put evicts one entry, leaving
        // 2000.
        return this.size > 2000
    }
}
