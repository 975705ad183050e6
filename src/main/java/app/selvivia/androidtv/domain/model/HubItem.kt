/*
 * Serializable hub entry with a slug, name, optional logo path and show-name flag.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class HubItem(
    val slug: String,
    val name: String,
    val logoPath: String? = null,
    val showName: Boolean = false,
)
