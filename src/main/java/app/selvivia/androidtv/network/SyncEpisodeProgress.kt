/*
 * Holds one episode's playback progress for sync.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

/**
 * Absent JSON keys decode to the zero, false or null defaults.
 */
@Serializable
data class SyncEpisodeProgress(
    val timeOffset: Long = 0,
    val duration: Long = 0,
    val watched: Boolean = false,
    val lastStreamIndex: Int? = null,
    val lastWatchedAt: Long? = null
)
