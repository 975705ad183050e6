package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

/** An addon's stream resource reply; a reply without a streams key decodes to an empty list. */
@Serializable
data class StreamResponse(
    val streams: List<Stream> = emptyList(),
)
