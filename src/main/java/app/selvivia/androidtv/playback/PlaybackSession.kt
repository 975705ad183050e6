/*
 * Holds the Compose-observable state of one playback session: the launch state, the stream
 * playing, the autoplay URL, recovery flags and the latest track and decoder details. The stream
 * playing is an index into the flattened stream list of all groups. Its starting value is found by
 * matching the launch state's URL, preferring the selected addon's group. Switching streams resets
 * the per-stream track, format and decoder values so they are filled again for the new stream. The
 * ExoPlayer is exposed as a flow that starts empty.
 */
package app.selvivia.androidtv.playback

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Format
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer

import app.selvivia.androidtv.ui.player.DecoderVideoMetadata
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.player._state

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PlaybackSession(
    state: PlayerLaunchState,
    initialAutoplayUrl: String?
) {
    var launchState by mutableStateOf(state)
    /**
     * Indexes all groups' streams flattened in order, not the streams of a single group.
     */
    var currentStreamIndex by mutableIntStateOf(
        resolveCurrentStreamIndex(state)
    )
    /**
     * A placeholder initial URL is ignored in favour of the launch state's URL; after that, only
     * updateAutoplayUrl changes it.
     */
    var autoplayUrl by mutableStateOf(initialAutoplayUrl?.takeUnless(::isAutoplayPlaceholder) ?: state.url)
        private set
    var ddTranscodeRecoveryActive by mutableStateOf(false)
    var pcmOnlyFallbackActive by mutableStateOf(false)
    var cachedAttempt by mutableStateOf<CachedAttempt?>(null)
    var pendingAddonFetches by mutableIntStateOf(0)

    var currentTracks: Tracks by mutableStateOf(Tracks.EMPTY)
    var latestVideoFormat: Format? by mutableStateOf(null)
    var latestDecoderMetadata: DecoderVideoMetadata? by mutableStateOf(null)

    /**
     * Keeps the imported _state in step with launchState; assigning launchState directly leaves
     * _state unchanged.
     */
    fun updateLaunchState(state: PlayerLaunchState) {
        _state = state
        this.launchState = state
    }

    /**
     * Clears the previous stream's tracks, format and decoder metadata so they are not read as the
     * new stream's.
     */
    fun switchStream(streamIndex: Int) {
        currentStreamIndex = streamIndex
        currentTracks = Tracks.EMPTY
        latestVideoFormat = null
        latestDecoderMetadata = null
    }

    fun updateAutoplayUrl(url: String) {
        autoplayUrl = url
    }

    fun updateCachedAttempt(attempt: CachedAttempt?) {
        cachedAttempt = attempt
    }

    fun updatePendingAddonFetches(count: Int) {
        pendingAddonFetches = count
    }

    /**
     * Null until a player is set; collectors observe it through the read-only player flow.
     */
    val _player = MutableStateFlow<ExoPlayer?>(null)
    val player: StateFlow<ExoPlayer?> = _player.asStateFlow()

    // Prefers the stream from the selected addon, then any stream with the same URL, else the first one.
    private fun resolveCurrentStreamIndex(state: PlayerLaunchState): Int {
        // A blank URL selects index 0 without searching.
        val currentUrl = state
            .takeIf { it.url.isNotBlank() }
            ?.url
            ?: return 0
        val selectedGroupUrl = state.transportUrl
        // Example: groups A [a0, a1] and B [b0], with transportUrl B and a URL equal to b0's, give
        // 2. If no stream in group B matches, the first stream anywhere with that URL wins.
        val flatIndex = state.streamGroups
            .flatMap { group -> group.streams.map { group.addonUrl to it } }
            .indexOfFirst { (addonUrl, stream) ->
                addonUrl == selectedGroupUrl && stream.url == currentUrl
            }
            .takeIf { it >= 0 }
            ?: state.streamGroups
                .flatMap { group -> group.streams.map { it } }
                .indexOfFirst { it.url == currentUrl }
        // Falls back to 0 when no stream has the URL.
        return flatIndex.takeIf { it >= 0 } ?: 0
    }
}
