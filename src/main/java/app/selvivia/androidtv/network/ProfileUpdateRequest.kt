/*
 * Holds a serializable profile update payload whose fields are all nullable and default to null,
 * so a request can set any subset of them.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class ProfileUpdateRequest(
    val id: String? = null,
    val name: String? = null,
    val avatarKey: String? = null,
    val avatarColor: Long? = null,
    val addons: List<String>? = null,
    val settings: SyncProfileSettings? = null
)
