/*
 * Pairs a discover response with its caching time, serialized to disk.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.network.HubDiscoverResponse

import kotlinx.serialization.Serializable

@Serializable
data class CachedHubDiscover(
    val cachedAt: Long,
    val response: HubDiscoverResponse
)
