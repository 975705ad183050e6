package app.selvivia.androidtv.data

/** Small memory cache; drops the eldest entry once it holds more than 4. */
class SmallMemoryCache(
    initialCapacity: Int,
    loadFactor: Float,
    accessOrder: Boolean,
) : LinkedHashMap<Any?, Any?>(initialCapacity, loadFactor, accessOrder) {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Any?, Any?>?): Boolean {
        // Keys and values may be null; at most 4 entries remain after any put.
        return this.size > 4
    }
}
