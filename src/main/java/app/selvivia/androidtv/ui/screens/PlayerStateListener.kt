/*
 * Resets the per-item frame-rate probe state on every media item transition and mirrors the
 * player's buffering state into Compose state.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

internal class PlayerStateListener(
    private val probeComplete: AtomicBoolean,
    private val frameRateProbeCount: AtomicInteger,
    private val firstPresentationTimeUs: AtomicLong,
    private val prevPresentationTimeUs: AtomicLong,
    private val settingsViewModel: SettingsViewModel,
    private val isTrailerPlayback: Boolean,
    private val awaitingFrameRateSwitch: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>
) : Player.Listener {
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // Clearing these lets the next item's format or preflight probe apply a new match.
        probeComplete.set(false)
        frameRateProbeCount.set(0)
        firstPresentationTimeUs.set(Long.MIN_VALUE)
        prevPresentationTimeUs.set(Long.MIN_VALUE)
        // Raised only under the same setting and trailer conditions that FrameRateFormatListener
        // checks.
        if (settingsViewModel.matchFrameRate.value == true && !isTrailerPlayback) {
            awaitingFrameRateSwitch.value = true
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        // READY, ENDED and IDLE all clear the flag.
        isBuffering.value = state == Player.STATE_BUFFERING
    }
}
