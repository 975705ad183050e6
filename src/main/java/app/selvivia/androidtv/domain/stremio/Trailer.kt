/*
 * Holds one decoded trailer; source stays null when the input omits it.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

@Serializable
data class Trailer(val source: String? = null)
