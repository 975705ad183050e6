/*
 * Response wrapper whose meta is null when the key is absent from the JSON.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

@Serializable
data class MetaResponse(
    val meta: Meta? = null
)
