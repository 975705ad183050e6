/*
 * Strips the given id from each cached file on disk: every file is decoded and pruned, and it is
 * rewritten only if pruning changed it.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog

suspend fun HubDiscoverCacheStore.removeId(imdbId: String) {
    val files = cacheDir.listFiles() ?: return
    files.forEach { file ->
        try {
            // A file that can't be read or decoded is skipped, so the remaining files are still
            // pruned.
            val cached = json.decodeFromString(CachedHubDiscover.serializer(), file.readText())
            val pruned = HubDiscoverCacheStore.pruneEntry(cached, imdbId)
            // pruneEntry hands back the same instance when nothing was removed
            if (pruned !== cached) {
                file.writeText(json.encodeToString(CachedHubDiscover.serializer(), pruned))
            }
        } catch (e: Exception) {
            AppLog.w("HubDiscoverCache", "removeId: skip unreadable file=${file.name}: ${e.message}")
        }
    }
}
