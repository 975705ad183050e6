/*
 * Top-level discover payload; missing rows decode as an empty list, and missing cachedAt as null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class HubDiscoverResponse(
    val rows: List<HubDiscoverRow> = emptyList(),
    val cachedAt: String? = null,
)
