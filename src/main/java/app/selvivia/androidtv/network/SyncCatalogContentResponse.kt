package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * An id-list source's items; both keys are required.
 */
@Serializable
data class SyncCatalogContentResponse(val items: List<SyncCatalogContentItem>, val cachedAt: String)
