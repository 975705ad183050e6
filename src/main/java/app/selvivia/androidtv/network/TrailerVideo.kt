/*
 * Serializable trailer record: only id is required, and a missing source, playable or reason
 * decodes to null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class TrailerVideo(
    val id: String,
    val source: String? = null,
    val playable: Boolean? = null,
    val reason: String? = null
)
