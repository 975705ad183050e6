package app.selvivia.androidtv.network

import app.selvivia.androidtv.domain.model.MdblistSyncSettings
import app.selvivia.androidtv.domain.model.SimklSyncSettings
import app.selvivia.androidtv.domain.model.TraktSyncSettings
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// ─── Sync ──────────────────────────────────────────────────────────────────

@Serializable
data class SyncResponse(
    val profile: SyncProfile? = null,
    val library: List<JsonElement> = emptyList(),
    val watchlists: List<JsonElement> = emptyList(),
    val savedCollections: List<JsonElement> = emptyList(),
    val deleted: Boolean = false,
    val deletedLibraryItems: List<JsonElement> = emptyList(),
    val serverTime: Long? = null,
    val traktConnected: Boolean = false,
    val traktUsername: String? = null,
    val traktSyncSettings: TraktSyncSettings? = null,
    val mdblistConnected: Boolean = false,
    val mdblistUsername: String? = null,
    val mdblistSyncSettings: MdblistSyncSettings? = null,
    val simklConnected: Boolean = false,
    val simklUsername: String? = null,
    val simklSyncSettings: SimklSyncSettings? = null,
    val catalogs: List<JsonElement> = emptyList(),
    val catalogsRevision: Long? = null,
    val screensRevision: Long? = null,
    val screens: List<JsonElement> = emptyList(),
    val layouts: List<JsonElement> = emptyList(),
    val hubs: List<JsonElement> = emptyList(),
    val reactions: List<JsonElement>? = null,
    val deletedReactions: List<JsonElement>? = null
)
