/*
 * Decoded advisory with four nullable integer ratings, each null when its key is absent.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

@Serializable
data class ContentAdvisory(
    val violence: Int? = null,
    val nudity: Int? = null,
    val language: Int? = null,
    val drinking: Int? = null,
)
