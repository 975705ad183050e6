package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A crew credit; same shape as [CastMember] with a job and department instead of a character. */
@Serializable
data class CrewMember(
    val id: Int? = null,
    val name: String? = null,
    val job: String? = null,
    val department: String? = null,
    @SerialName("profile_path") val profilePath: String? = null,
    val episodeCount: Int? = null,
)
