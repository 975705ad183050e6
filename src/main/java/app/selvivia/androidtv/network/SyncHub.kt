/*
 * Holds one hub decoded with kotlinx.serialization; only id is required, and any absent field
 * takes its default.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncHub(
    val id: Int,
    val systemKey: String? = null,
    val name: String = "",
    val detailViewType: String = "",
    val communityRef: String? = null,
    val attribution: SyncAttribution? = null,
)
