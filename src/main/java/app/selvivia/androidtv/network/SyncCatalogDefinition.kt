/*
 * Holds one catalog entry from sync JSON, with visibility flags and positions for the home and
 * discover screens.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Both order fields decode via ClampedIntSerializer, and a missing sourceMeta stays null.
 */
@Serializable
data class SyncCatalogDefinition(
    val id: Int,
    val source: String,
    val sourceId: String,
    val mediaType: String,
    val name: String,
    val sort: String,
    val showHome: Boolean,
    val showDiscover: Boolean,
    @Serializable(with = ClampedIntSerializer::class)
    val homeOrder: Int,
    @Serializable(with = ClampedIntSerializer::class)
    val discoverOrder: Int,
    val sourceMeta: JsonObject? = null
)
