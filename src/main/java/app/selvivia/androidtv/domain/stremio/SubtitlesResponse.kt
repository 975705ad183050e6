/*
 * Holds decoded subtitles; a missing subtitles field decodes to an empty list.
 */
package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable

@Serializable
data class SubtitlesResponse(
    val subtitles: List<Subtitle> = emptyList(),
)
