package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * Every field but id and name has a default, so kotlinx.serialization decodes payloads that omit
 * them; a new field without a default becomes required.
 */
@Serializable
data class Profile(
    val id: String,
    val name: String,
    val avatarKey: String? = null,
    val avatarColor: Long? = null,
    val profileKey: String = "",
    val addons: List<Addon> = emptyList(),
    val settings: ProfileSettings = ProfileSettings(),
    val hasPinSet: Boolean = false,
    val traktConnected: Boolean = false,
    val traktUsername: String? = null,
    val traktSyncSettings: TraktSyncSettings = TraktSyncSettings(),
    val mdblistConnected: Boolean = false,
    val mdblistUsername: String? = null,
    val mdblistSyncSettings: MdblistSyncSettings = MdblistSyncSettings(),
    val simklConnected: Boolean = false,
    val simklUsername: String? = null,
    val simklSyncSettings: SimklSyncSettings = SimklSyncSettings(),
)

/** The profile's addons that are switched on, in their order. */
val Profile.enabledAddons: List<Addon> get() = addons.filter { it.enabled }

/** True when an enabled addon serves streams (an addon that lists no resources counts). */
val Profile.hasStreamAddon: Boolean get() = enabledAddons.any { it.resources.isEmpty() || it.resources.contains("stream") }
