/*
 * Holds a serializable snapshot of what is playing for a remote: title, artwork, position and
 * duration, play and buffering flags, audio tracks and subtitles.
 */
package app.selvivia.androidtv.playback.remote

import app.selvivia.androidtv.ui.player.AudioTrackInfo
import kotlinx.serialization.Serializable

/**
 * Only title lacks a default, so decoding input that omits any other field still succeeds, for
 * example as zero positions or empty lists.
 */
@Serializable
data class RemotePlayback(
    val contentType: String? = null,
    val titleId: String? = null,
    val videoId: String? = null,
    val title: String,
    val episodeLabel: String? = null,
    val poster: String? = null,
    val background: String? = null,
    val logo: String? = null,
    val isLive: Boolean = false,
    val isTrailer: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val audioTracks: List<AudioTrackInfo> = emptyList(),
    val subtitles: List<RemoteSubtitle> = emptyList(),
    val selectedSubtitleId: String? = null
)
