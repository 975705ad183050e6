package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Items stay raw JsonElement, so any shape decodes; both keys are required.
 */
@Serializable
data class SyncCatalogContentResponse(val items: List<JsonElement>, val cachedAt: String)
