package app.selvivia.androidtv.data

import app.selvivia.androidtv.network.ScopedCreditsResponse

/** Memory cache of credits responses; drops the eldest entry once it holds more than 30. */
class CreditsResponseMemoryCache(
    initialCapacity: Int,
    loadFactor: Float,
    accessOrder: Boolean,
) : LinkedHashMap<String, ScopedCreditsResponse>(initialCapacity, loadFactor, accessOrder) {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ScopedCreditsResponse>): Boolean {
        // eldest is ignored and the decision rests on size alone: 31 entries after a put become
        // 30.
        return this.size > 30
    }
}
