package app.selvivia.androidtv.playback

import android.content.Context
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.network.DiagnosticReporter
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.utils.AppLog
import coil.request.RequestService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AttemptController(
    private val session: PlaybackSession,
    private val diagnostics: PlaybackDiagnostics,
    private val engineFactory: RequestService,
    private val context: Context,
    private val diagnosticReporter: DiagnosticReporter,
    private val scope: CoroutineScope,
    private val settings: StateFlow<ProfileSettings>,
    private val streamTimeoutSeconds: StateFlow<Long>,
    private val filterDvWithoutFallback: StateFlow<Boolean>,
) {
    private val _unsupportedVideoDetected = MutableStateFlow(false)
    private val _noCompatibleStreams = MutableStateFlow(false)
    private val _isRetryingStreams = MutableStateFlow(false)
    private val _failoverHalted = MutableStateFlow(false)
    private val _failoverCountdown = MutableStateFlow<Int?>(null)
    private val _suppressRetryOverlayForCachedRecovery = MutableStateFlow(false)
    val _playbackErrorDetected = MutableStateFlow(false)
    val _isRetryingPlaybackError = MutableStateFlow(false)
    private val _errorLine1 = MutableStateFlow<String?>(null)
    private val _errorLine2 = MutableStateFlow<String?>(null)
    private val _lastErrorStreamIndex = MutableStateFlow(-1)
    val _hasReachedReady = MutableStateFlow(false)
    private val _fallbackResumePositionMs = MutableStateFlow(0L)
    private val _hasRetriedCurrentStream = MutableStateFlow(false)
    private val _ddRecoveryResumeMs = MutableStateFlow(0L)
    val _initial5xxRetriedContentId = MutableStateFlow<String?>(null)
    val _streamStartPositionMs = MutableStateFlow(0L)
    val _initialResumeAnchorMs = MutableStateFlow(0L)
    private val _stuckPlaybackDetected = MutableStateFlow(false)
    private val _isRetryingStuckPlayback = MutableStateFlow(false)
    val _pendingFallbackStartSync = MutableStateFlow(false)
    val _episodeArrivedViaSwap = MutableStateFlow(false)
    private val _videoSurfaceCovered = MutableStateFlow(false)
    private val _playerPlayWhenReady = MutableStateFlow(false)
    private val _playerPlaybackState = MutableStateFlow(Player.STATE_IDLE)
    private val _isSeeking = MutableStateFlow(false)
    private val _events = Channel<AttemptEvent>(Channel.BUFFERED)
    val events: Flow<AttemptEvent> = _events.receiveAsFlow()

    fun beginAttempt(resumeMs: Long, clearSkipped: Boolean) {
        _hasReachedReady.value = false
        _hasRetriedCurrentStream.value = false
        _lastErrorStreamIndex.value = -1
        _fallbackResumePositionMs.value = 0L
        _streamStartPositionMs.value = resumeMs
        if (clearSkipped) _initialResumeAnchorMs.value = 0L
        _stuckPlaybackDetected.value = false
        _isRetryingStuckPlayback.value = false
    }

    fun onStreamLoadFailed(reason: String?) {
        _errorLine1.value = context.getString(R.string.player_error_unsupported_format)
        _errorLine2.value = context.getString(R.string.player_error_generic_code, reason)
        _playbackErrorDetected.value = true
        _isRetryingPlaybackError.value = true
    }

    fun onStreamSwitch() {
        _failoverHalted.value = false
        _failoverCountdown.value = null
        _suppressRetryOverlayForCachedRecovery.value = false
    }

    suspend fun failover() {
        // Runs only after an unsupported-video, playback-error or stuck-playback flag is raised;
        // otherwise there is nothing to fail over from.
        if (!_unsupportedVideoDetected.value && !_playbackErrorDetected.value && !_stuckPlaybackDetected.value) return
        if (session.launchState?.isTrailer == true) return
        val exo = session.player.value ?: return

        // With fallback off, the attempt halts and all failure flags are cleared. Media is torn
        // down only for errors or unsupported video, so a stream flagged as stuck keeps its loaded
        // item.
        if (!settings.value.streamFallbackEnabled) {
            _failoverHalted.value = true
            _failoverCountdown.value = null
            if (_playbackErrorDetected.value || _unsupportedVideoDetected.value) {
                exo.stop()
                exo.clearMediaItems()
            }
            _playbackErrorDetected.value = false
            _unsupportedVideoDetected.value = false
            _stuckPlaybackDetected.value = false
            _isRetryingStreams.value = false
            _isRetryingPlaybackError.value = false
            _isRetryingStuckPlayback.value = false
            return
        }

        val allStreams = session.launchState?.allStreams ?: emptyList()
        // Searches only forward from the current index and skips streams that are not
        // direct-playable, so earlier streams are never retried here. Null means nothing usable
        // remains.
        val nextIndex = ((session.currentStreamIndex + 1) until allStreams.size)
            .firstOrNull { i -> allStreams[i].isDirectPlayable }

        if (nextIndex == null) {
            // A failed cached attempt with addon fetches still pending may yet produce playable
            // streams, so this waits without declaring exhaustion.
            val hasPendingFetches = session.cachedAttempt == CachedAttempt.Failed && session.pendingAddonFetches > 0
            val needsMoreStreams = allStreams.none { it.isDirectPlayable }
            if (hasPendingFetches && needsMoreStreams) {
                _playbackErrorDetected.value = false
                _stuckPlaybackDetected.value = false
                return
            }

            // A swapped-in episode asks for a full autoplay fan-out instead of showing the
            // no-compatible-streams state.
            if (_episodeArrivedViaSwap.value) {
                val contentId = session.launchState?.contentId
                if (contentId != null) {
                    AppLog.w("PlayerDebug",
                        "Streams exhausted for swapped-in episode — restarting full autoplay fan-out", null)
                    _events.trySend(AttemptEvent.RestartFanOut(contentId, session.launchState?.subtitle))
                    return
                }
            }

            AppLog.w("PlayerDebug", "All streams exhausted - no compatible streams found", null)
            _pendingFallbackStartSync.value = false
            _noCompatibleStreams.value = true
            _failoverCountdown.value = null
            exo.stop()
            exo.clearMediaItems()
            _isRetryingStreams.value = false
            _isRetryingPlaybackError.value = false
            _isRetryingStuckPlayback.value = false
            _unsupportedVideoDetected.value = false
            _playbackErrorDetected.value = false
            _stuckPlaybackDetected.value = false
            _hasRetriedCurrentStream.value = false
            _lastErrorStreamIndex.value = -1
            return
        }

        val stream = allStreams[nextIndex]
        val streamUrl = stream.url!!

        // Capture a resume point before clearMediaItems so fallback keeps progress.
        val capturedPosition = if (_stuckPlaybackDetected.value) {
            // A stuck player's current position is not used. It resumes from where this stream
            // started, or from the initial anchor.
            if (_streamStartPositionMs.value > 0) _streamStartPositionMs.value else _initialResumeAnchorMs.value
        } else {
            // Priority for the resume point: live player position, then the last fallback
            // position, then this stream's start, then the initial anchor, then 0.
            val fromPlayer = exo.currentPosition.coerceAtLeast(0L)
            if (fromPlayer > 0L) {
                fromPlayer
            } else {
                when {
                    _fallbackResumePositionMs.value > 0 -> _fallbackResumePositionMs.value
                    _streamStartPositionMs.value > 0 -> _streamStartPositionMs.value
                    _initialResumeAnchorMs.value > 0 -> _initialResumeAnchorMs.value
                    else -> 0L
                }
            }
        }

        exo.stop()
        exo.clearMediaItems()

        val delayMs = settings.value.streamFallbackDelay
        if (delayMs > 0) {
            // Each unit of streamFallbackDelay is one second of countdown. A value of 3 shows 3,
            // 2, 1 over about 3 s and then clears to null.
            for (remaining in delayMs downTo 1) {
                _failoverCountdown.value = remaining
                delay(1000)
            }
            _failoverCountdown.value = null
        }

        session.switchStream(nextIndex)
        // Clears the halted flag, countdown and cached-recovery overlay suppression for the new
        // stream.
        onStreamSwitch()

        val updatedStream = session.launchState?.let {
            it.copy(
                streamUrl = streamUrl,
                currentStream = stream,
                addonUrlForSubtitles = findAddonUrlForStreamUrl(
                    stream.url,
                    session.launchState?.streamGroups ?: emptyList(),
                ) ?: session.launchState?.transportUrl,
            )
        }
        if (updatedStream != null) {
            // Both copies are updated so the UI state and the session describe the same stream.
            _state = updatedStream
            session.launchState = updatedStream
        }

        diagnostics.pendingLoadLog.set(true)
        val loadError = loadStreamMediaItem(
            exo, context, diagnosticReporter, streamUrl, updatedStream ?: session.launchState,
        )
        // A load failure raises the error flags again and skips the clearing below, so a later
        // failover moves further down the list.
        if (loadError != null) {
            onStreamLoadFailed(loadError)
            return
        }
        exo.prepare()
        if (capturedPosition > 0) {
            exo.seekTo(capturedPosition)
        }
        // Recorded so that a later stuck-playback failover resumes from this same point.
        _streamStartPositionMs.value = capturedPosition
        _pendingFallbackStartSync.value = true
        exo.play()

        _unsupportedVideoDetected.value = false
        _playbackErrorDetected.value = false
        _hasReachedReady.value = false
        _hasRetriedCurrentStream.value = false
        _lastErrorStreamIndex.value = -1
        _stuckPlaybackDetected.value = false
        _errorLine1.value = null
        _errorLine2.value = null
    }

    suspend fun umbrella() {
        // The setting is in seconds: 30 becomes 30000 ms.
        val timeoutMs = streamTimeoutSeconds.value * 1000
        if (!_videoSurfaceCovered.value || !_playerPlayWhenReady.value ||
            session.launchState?.isTrailer == true || _noCompatibleStreams.value) {
            // An uncovered surface means video is rendering, so any pending stuck-retry state is
            // stale.
            if (!_videoSurfaceCovered.value && _isRetryingStuckPlayback.value) {
                AppLog.w("PlayerDebug", "Stream timeout: video rendering - clearing stuck retry state", null)
                _isRetryingStuckPlayback.value = false
            }
            return
        }
        delay(timeoutMs)
        // Conditions are checked again after the wait, since playback may have started or failed
        // during it.
        if (!_videoSurfaceCovered.value || !_playerPlayWhenReady.value) return
        if (_unsupportedVideoDetected.value || _playbackErrorDetected.value ||
            _stuckPlaybackDetected.value || _failoverHalted.value) return

        // Never reaching READY counts as buffering. READY with the surface still covered counts as
        // stuck. Anything else failed to start.
        val reason = when {
            !_hasReachedReady.value -> "buffering_timeout"
            _playerPlaybackState.value == Player.STATE_READY -> "stuck_playback"
            else -> "playback_failed_to_start"
        }
        AppLog.w(
            "PlayerDebug",
            "Stream timeout ($reason): cover surface true for ${timeoutMs}ms",
            null,
        )

        _errorLine1.value = context.getString(R.string.player_error_not_responding)
        _errorLine2.value = null
        _stuckPlaybackDetected.value = true
        _isRetryingStuckPlayback.value = true

        val currentLaunchState = session.launchState
        val currentStreamIdx = session.currentStreamIndex
        val tracks = session.player.value?.currentTracks ?: Tracks.EMPTY
        // Reports at most once per content id and stream index, even if the timeout fires
        // repeatedly.
        val errorKey = "${currentLaunchState?.contentId}:$currentStreamIdx"
        if (!diagnostics.reportedStuckPlayback.contains(errorKey)) {
            diagnostics.reportedStuckPlayback.add(errorKey)
            diagnostics.reporter.report(
                reason,
                buildJsonObject {
                    put("filename", currentLaunchState?.currentStream?.behaviorHints?.filename
                        ?: currentLaunchState?.currentStream?.name ?: "unknown")
                    put("stream_index", currentStreamIdx)
                    put("timeout_ms", timeoutMs)
                    put("video_tracks", JsonArray(buildVideoTrackDetails(tracks)))
                    put("video_decoders", JsonArray(diagnostics.videoDecoderInfo))
                    put("display_hdr_types", diagnostics.displayHdrTypes)
                    put("addon_name", currentLaunchState?.let { state ->
                        state.addonNameByUrl?.get(state.transportUrl)
                    } ?: "unknown")
                    put("stream_url", stripStreamUrl(currentLaunchState?.currentStream?.url))
                },
                diagnostics.profileKey,
            )
        }
    }
}
