/*
 * Behavior hints for a meta item, holding an optional default video id.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

@Serializable
data class MetaBehaviorHints(
    val defaultVideoId: String? = null
)
