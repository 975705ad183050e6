/*
 * Defines a serializable cache record pairing a Meta with hydrated ids, cache time and a stale
 * flag that defaults to false.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.stremio.Meta
import kotlinx.serialization.Serializable

@Serializable
data class CachedCwEnrichment(
    val meta: Meta,
    val hydratedIds: List<String>,
    val cachedAt: Long,
    val serverStale: Boolean = false,
)
