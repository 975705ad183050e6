/*
 * Serializable playback-progress record; every field has a default, so absent keys decode to zero,
 * false or null.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class EpisodeProgress(
    val timeOffset: Long = 0L,
    val duration: Long = 0L,
    val watched: Boolean = false,
    val lastStreamIndex: Int? = null,
    val lastWatchedAt: Long = 0L
)
