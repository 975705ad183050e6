/*
 * Holds a single viewType string in a kotlinx-serializable data class.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class ScreenLayoutUpdateRequest(val viewType: String)
