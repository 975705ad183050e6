/*
 * Runs pruneEntry with imdbId over every file under rootDir, and returns at once if the directory
 * can't be listed.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog

suspend fun KeywordRowCacheStore.removeId(imdbId: String) {
    val files = rootDir.listFiles() ?: return
    files.forEach { file ->
        try {
            val entry = json.decodeFromString(CachedKeywordRow.serializer(), file.readText())
            val pruned = KeywordRowCacheStore.pruneEntry(entry, imdbId)
            // The identity check rewrites a file only when pruneEntry returns a different
            // instance; memoryCache copies are not updated here.
            if (pruned !== entry) file.writeText(json.encodeToString(CachedKeywordRow.serializer(), pruned))
        } catch (e: Exception) {
            // Skip corrupt or unreadable files
            AppLog.w("KeywordRowCache", "removeId: skip unreadable file=${file.name}: ${e.message}", null)
        }
    }
}
