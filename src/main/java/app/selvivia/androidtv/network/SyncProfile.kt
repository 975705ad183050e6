package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

/** Wire shape of a profile, as the backend stores it under its profileKey. */
@Serializable
data class SyncProfile(
    val id: String,
    val name: String,
    val avatarKey: String? = null,
    val avatarColor: Long? = null,
    val profileKey: String = "",
    val addons: List<SyncAddon> = emptyList(),
    val settings: SyncProfileSettings = SyncProfileSettings(),
    val hasPinSet: Boolean = false,
)
