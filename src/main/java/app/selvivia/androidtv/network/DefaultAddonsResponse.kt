/*
 * Wraps the default add-on entries read from the JSON array "addons".
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class DefaultAddonsResponse(
    val addons: List<DefaultAddonEntry>
)
