/*
 * Serializable addon record: only url is required, and fields missing from decoded input take
 * their defaults.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncAddon(
    val url: String,
    val enabled: Boolean = true,
    val id: String? = null,
    val name: String? = null,
    val version: String? = null,
    val resources: List<String> = emptyList(),
)
