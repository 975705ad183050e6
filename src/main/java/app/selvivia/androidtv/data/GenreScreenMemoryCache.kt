package app.selvivia.androidtv.data

/** Memory cache of genre screens; drops the eldest entry once it holds more than 40. */
class GenreScreenMemoryCache(
    initialCapacity: Int,
    loadFactor: Float,
    accessOrder: Boolean,
) : LinkedHashMap<String, CachedGenreScreen>(initialCapacity, loadFactor, accessOrder) {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CachedGenreScreen>): Boolean {
        // Replacing the value of an existing key adds no entry, so it never triggers eviction.
        return this.size > 40
    }
}
