/*
 * Decodes one cast entry; all fields default to null, so absent keys still decode, and the JSON
 * key profile_path fills profilePath.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CastMember(
    val id: Int? = null,
    val name: String? = null,
    val character: String? = null,
    @SerialName("profile_path") val profilePath: String? = null,
    val episodeCount: Int? = null,
)
