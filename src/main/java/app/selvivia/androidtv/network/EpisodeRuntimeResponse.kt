/*
 * Holds an optional episode runtime read with kotlinx.serialization; when the field is absent,
 * runtime stays null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class EpisodeRuntimeResponse(
    val runtime: Int? = null
)
