/*
 * Named group of discover items; a missing items field decodes as an empty list.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class HubDiscoverRow(
    val name: String,
    val items: List<HubDiscoverItem> = emptyList(),
)
