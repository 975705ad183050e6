/*
 * Models cached catalog content as a serializable sealed type with two variants, a list of sync
 * items or a list of previews, each stamped with a cache time. The SerialName values identify the
 * variant when the cache is serialized and read back.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.network.SyncCatalogContentItem

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface CachedCatalogContent {
    val cachedAt: Long

    @Serializable
    @SerialName("id_list")
    data class IdList(
        override val cachedAt: Long,
        val items: List<SyncCatalogContentItem>,
        val schema: Int = 0,
    ) : CachedCatalogContent {
        /**
         * Takes schema first and delegates, so serialization still uses the primary constructor's
         * properties.
         */
        constructor(schema: Int, cachedAt: Long, items: List<SyncCatalogContentItem>) : this(cachedAt, items, schema)
    }

    @Serializable
    @SerialName("previews")
    data class Previews(
        override val cachedAt: Long,
        val items: List<MetaPreview>,
    ) : CachedCatalogContent
}
