/*
 * Writes the entry as JSON to rootDir/<key>.json after creating the directory; memoryCache is left
 * unchanged and write errors are only logged.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog
import java.io.File

suspend fun KeywordRowCacheStore.putEntry(key: String, entry: CachedKeywordRow) {
    try {
        rootDir.mkdirs()
        File(rootDir, "$key.json").writeText(json.encodeToString(CachedKeywordRow.serializer(), entry))
    } catch (e: Exception) {
        AppLog.w("KeywordRowCache", "put: disk write failed key=$key: ${e.message}", null)
    }
}
