/*
 * Decoded genre screen: screen and layout are required, and a missing catalogs field becomes an
 * empty list.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class GenreScreenResponse(
    val screen: SyncScreen,
    val layout: SyncLayout,
    val catalogs: List<SyncCatalogDefinition> = emptyList(),
)
