/*
 * Serializable sync record for one screen entry, optionally tied to a layout, hub or attribution.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

/**
 * Only id and name must appear in decoded input; every other property takes its declared default
 * when missing.
 */
@Serializable
data class SyncScreen(
    val id: Int,
    val name: String,
    val icon: String? = null,
    val viewType: String = "",
    val layoutId: Int? = null,
    val position: Int = 0,
    val visible: Boolean = true,
    val systemKey: String? = null,
    val hubId: Int? = null,
    val hubType: String? = null,
    val communityRef: String? = null,
    val attribution: SyncAttribution? = null,
)
