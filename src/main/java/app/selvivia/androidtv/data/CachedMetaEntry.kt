package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.stremio.Meta
import kotlinx.serialization.Serializable

/**
 * Metadata cache value. Entries decoded without an [entrySchemaVersion] field are treated as
 * version 1; entries created in code are stamped with version 3.
 */
@Serializable
data class CachedMetaEntry(
    val meta: Meta,
    val hasFullMeta: Boolean,
    val cachedAt: Long,
    val entrySchemaVersion: Int = 1,
) {
    /**
     * Three-argument calls resolve here rather than the primary constructor's default, so only
     * decoded entries get version 1.
     */
    constructor(meta: Meta, hasFullMeta: Boolean, cachedAt: Long) : this(meta, hasFullMeta, cachedAt, 3)
}
