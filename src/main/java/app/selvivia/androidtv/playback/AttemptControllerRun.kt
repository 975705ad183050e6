package app.selvivia.androidtv.playback

import androidx.compose.runtime.snapshotFlow
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Boot the controller. */
internal suspend fun AttemptController.run() = coroutineScope {
    // Reason 1: failover. Fires on any signal that the current stream is
    // unusable (unsupported video, player error, stuck playback) and on
    // every change of the current stream index.
    launch {
        // Nothing fires until all four inputs have emitted once. An equal key is dropped, and a
        // new key cancels the running failover.
        combine(
            _unsupportedVideoDetected,
            _playbackErrorDetected,
            _stuckPlaybackDetected,
            snapshotFlow { session.currentStreamIndex }
        ) { unsupported, error, stuck, streamIndex ->
            AttemptController.FailoverKey(unsupported, error, stuck, streamIndex)
        }
            .distinctUntilChanged()
            .collectLatest { failover() }
    }

    // Reason 2: umbrella watchdog. Inputs: covered, reqPlay, noCompatible,
    // timeout, stream identity. Keyed on stream identity so new stream =
    // fresh clock.
    launch {
        // collectLatest cancels the running umbrella on each key change, which resets its clock.
        combine(
            _videoSurfaceCovered,
            _playerPlayWhenReady,
            _noCompatibleStreams,
            streamTimeoutSeconds,
            snapshotFlow {
                // The URL and content id are part of the key, so a relaunch at the same stream
                // index still restarts the clock.
                Triple(session.currentStreamIndex, session.launchState?.url, session.launchState?.contentId)
            }
        ) { visualLoading, userIntent, noCompatible, timeout, stream ->
            AttemptController.UmbrellaKey(
                visualLoading,
                userIntent,
                noCompatible,
                timeout.toInt(),
                stream.first,
                stream.second,
                stream.third
            )
        }
            .distinctUntilChanged()
            .collectLatest { umbrella() }
    }

    // Reason 3: DD audio rebuild. When the player is rebuilt, the new
    // instance resumes from the stored pre-error position. This is the
    // SAME stream, so the position stays meaningful.
    launch {
        session.player.filterNotNull().collectLatest { p ->
            if (_ddRecoveryResumeMs.value > 0L) {
                AppLog.w(
                    "PlayerDebug",
                    "Audio rebuild: restoring position ${_ddRecoveryResumeMs.value}ms on rebuilt player",
                    null
                )
                p.seekTo(_ddRecoveryResumeMs.value)
                // The restored position becomes this stream's start position.
                _streamStartPositionMs.value = _ddRecoveryResumeMs.value
                // Setting this to 0 marks the restore as done, so a later player emission does not
                // seek again.
                _ddRecoveryResumeMs.value = 0L
            }
        }
    }
}
