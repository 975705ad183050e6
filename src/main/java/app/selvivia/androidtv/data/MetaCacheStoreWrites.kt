/*
 * Writes meta entries to the disk cache as JSON, one file per key, then trims the disk cache; a
 * helper runs a callback when filtering empties a list.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.utils.AppLog

internal suspend fun MetaCacheStore.writeEntry(key: String, entry: CachedMetaEntry, hasFullMeta: Boolean, allowDowngrade: Boolean) {
    try {
        cacheDir.mkdirs()
        // Don't downgrade a fully-fetched cache entry back to a thin one
        if (!hasFullMeta && !allowDowngrade) {
            val file = cacheFile(key)
            if (file.exists()) {
                try {
                    val s1 = file.readText()
                    val existing = json.decodeFromString(CachedMetaEntry.serializer(), s1)
                    // A thin write is dropped only if the existing file decodes with full meta; an
                    // unreadable file is overwritten.
                    if (existing.hasFullMeta) return
                } catch (e: Exception) {}
            }
        }
        val file = cacheFile(key)
        file.writeText(json.encodeToString(CachedMetaEntry.serializer(), entry))
        // Any failure here, including the limit check, is logged and never thrown.
        enforceDiskLimit()
    } catch (e: Exception) {
        AppLog.w("MetaCacheStore", "Failed to write cache for $key: ${e.message}", null)
    }
}

internal fun warnEmptyAfterFilter(
    hasFullMeta: Boolean,
    allowDowngrade: Boolean,
    filtered: List<*>,
    raw: List<*>,
    onEmpty: (() -> Unit)?,
) {
    // For example, with full meta, no downgrade, and a raw list of 20 filtered to 0, it logs
    // raw=20 and calls onEmpty if given.
    if (hasFullMeta && !allowDowngrade && filtered.isEmpty() && raw.isNotEmpty()) {
        val rawSize = raw.size
        AppLog.w("AgeFilter", "nudge: empty after filter (raw=$rawSize); requesting next page", null)
        onEmpty?.invoke()
    }
}
