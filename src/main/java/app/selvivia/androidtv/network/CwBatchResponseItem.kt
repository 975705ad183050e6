/*
 * Serializable per-item reply keyed by id; absent meta decodes null, absent stale false.
 */
package app.selvivia.androidtv.network

import app.selvivia.androidtv.domain.stremio.Meta
import kotlinx.serialization.Serializable

@Serializable
data class CwBatchResponseItem(
    val id: String,
    val meta: Meta? = null,
    val stale: Boolean = false,
)
