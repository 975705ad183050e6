package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A person as the metadata addon's `meta/person/{id}.json` returns it (under "meta"). */
@Serializable
data class PersonDetails(
    val id: Int? = null,
    val name: String? = null,
    val biography: String? = null,
    @SerialName("known_for_department") val knownFor: String? = null,
    @SerialName("profile_path") val profilePath: String? = null,
)

/** The person resource reply; meta is null for an unknown person. */
@Serializable
data class PersonMetaResponse(val meta: PersonDetails? = null)
