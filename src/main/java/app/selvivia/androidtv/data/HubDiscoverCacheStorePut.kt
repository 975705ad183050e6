/*
 * Serializes an entry to the key's JSON file, creating the cache directory first; failures are
 * only logged, and the memory cache isn't touched.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog

import java.io.File

suspend fun HubDiscoverCacheStore.put(key: String, entry: CachedHubDiscover) {
    try {
        cacheDir.mkdirs()
        File(cacheDir, "$key.json").writeText(json.encodeToString(CachedHubDiscover.serializer(), entry))
    } catch (e: Exception) {
        AppLog.w("HubDiscoverCache", "put: disk write failed key=$key: ${e.message}")
    }
}
