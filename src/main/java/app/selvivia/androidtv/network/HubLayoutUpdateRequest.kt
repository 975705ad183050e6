/*
 * Serializable body carrying only the detailViewType string, which has no default.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class HubLayoutUpdateRequest(val detailViewType: String)
