/*
 * Serializable credits payload: an optional title with cast and crew lists.
 */
package app.selvivia.androidtv.network

import app.selvivia.androidtv.domain.stremio.CastMember
import app.selvivia.androidtv.domain.stremio.CrewMember
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an empty JSON object decodes to a null title and empty lists.
 */
@Serializable
data class ScopedCreditsResponse(
    val title: String? = null,
    val cast: List<CastMember> = emptyList(),
    val crew: List<CrewMember> = emptyList()
)
