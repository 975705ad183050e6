/*
 * Runs one playback attempt on an ExoPlayer and decides when to move on to another stream. Its
 * state lives in MutableStateFlow fields. PlayerListener and Analytics write those fields when
 * they see player errors, load errors, unsupported video or placeholder streams, and umbrella
 * writes them when playback is stuck past a timeout. failover then reads the detection flags,
 * picks the next direct-playable stream, reloads it and seeks to a captured position. When a
 * cached link fails before READY, it is not retried here; the attempt emits FailedBeforeReady on
 * the events channel instead. Diagnostics reports are sent once per content id and stream index,
 * using key sets held by PlaybackDiagnostics.
 */
package app.selvivia.androidtv.playback

import android.content.Context
import android.os.SystemClock
import app.selvivia.androidtv.domain.model.extractBaseId
import app.selvivia.androidtv.domain.model.isValidTitleId
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.network.DiagnosticReporter
import app.selvivia.androidtv.ui.player.AudioRouteUtils
import app.selvivia.androidtv.ui.player.DV_CODEC_RE
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.extractDvProfileNumber
import app.selvivia.androidtv.ui.player.isDdTranscodeInput
import app.selvivia.androidtv.utils.AppLog
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import javax.net.ssl.SSLException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Owns the per-attempt flags shared by the listeners, failover and umbrella. Each decision reads
 * the constructor's StateFlows through .value at that moment, so a changed setting applies at the
 * next failover pass or the next timeout check.
 */
class AttemptController(
    val session: PlaybackSession,
    val diagnostics: PlaybackDiagnostics,
    val engineFactory: EngineFactory,
    val context: Context,
    val diagnosticReporter: DiagnosticReporter,
    val scope: CoroutineScope,
    val settings: StateFlow<ProfileSettings>,
    val streamTimeoutSeconds: StateFlow<Int>,
    val filterDvWithoutFallback: StateFlow<Boolean>,
) {
    /**
     * Raised by onTracksChanged for a FORMAT_UNSUPPORTED or DV_FILTERED verdict. It is one of the
     * three detection flags that let failover act, and a TRY verdict clears it.
     */
    val _unsupportedVideoDetected = MutableStateFlow(false)
    /**
     * Set when failover finds no further stream. While it is true, umbrella returns without
     * waiting. A READY that passes validation, or a TRY track verdict, clears it.
     */
    val _noCompatibleStreams = MutableStateFlow(false)
    /**
     * Raised together with _unsupportedVideoDetected. It is cleared on a TRY verdict and when the
     * fallback setting is off or all streams are exhausted.
     */
    val _isRetryingStreams = MutableStateFlow(false)
    /**
     * Set when failover is reached with stream fallback disabled. umbrella skips its timeout
     * verdict while this is true. onStreamSwitch and a validated READY clear it.
     */
    val _failoverHalted = MutableStateFlow(false)
    /**
     * Seconds left in the fallback delay countdown. It is null whenever no countdown is running.
     */
    val _failoverCountdown = MutableStateFlow<Int?>(null)
    /**
     * Set when a cached link fails. While it is true, onPlayerError and onLoadError raise
     * _playbackErrorDetected but leave _isRetryingPlaybackError alone, so no retry overlay shows.
     * It is cleared on READY and by onStreamSwitch.
     */
    val _suppressRetryOverlayForCachedRecovery = MutableStateFlow(false)
    /**
     * Raised by onPlayerError, onLoadError, onStreamLoadFailed and the placeholder check. failover
     * consumes it and clears it once a new stream is playing.
     */
    val _playbackErrorDetected = MutableStateFlow(false)
    val _isRetryingPlaybackError = MutableStateFlow(false)
    /**
     * _errorLine1 and _errorLine2 are always written together for the error text. The second line
     * may stay null.
     */
    val _errorLine1 = MutableStateFlow<String?>(null)
    val _errorLine2 = MutableStateFlow<String?>(null)
    /**
     * Stream index whose error has already been handled, with -1 meaning none. A second player or
     * load error on the same index returns early instead of re-flagging and re-reporting.
     */
    val _lastErrorStreamIndex = MutableStateFlow(-1)
    /**
     * Set only after a READY passes placeholder validation. In onPlayerError it chooses between
     * the one in-place restart and failover. In onLoadError it switches off load-error handling.
     */
    val _hasReachedReady = MutableStateFlow(false)
    /**
     * Last nonzero position recorded at a player error. failover uses it first when the player
     * itself reports position 0.
     */
    val _fallbackResumePositionMs = MutableStateFlow(0L)
    /**
     * Allows one in-place restart per stream after READY. It is reset by beginAttempt, a validated
     * READY and a successful failover.
     */
    val _hasRetriedCurrentStream = MutableStateFlow(false)
    /**
     * Records the player position at the moment an audio-init failure switches on PCM-only or
     * Dolby Digital recovery.
     */
    val _ddRecoveryResumeMs = MutableStateFlow(0L)
    /**
     * Content id whose single initial-5xx retry has already been used. A second 5xx on the same
     * content id falls through to normal load-error handling.
     */
    val _initial5xxRetriedContentId = MutableStateFlow<String?>(null)
    /**
     * Position the current stream was started from: resumeMs from beginAttempt, or
     * capturedPosition from failover. It is the resume point for stuck streams and for the
     * in-place restart.
     */
    val _streamStartPositionMs = MutableStateFlow(0L)
    /**
     * Last-resort resume point for failover. In this class it is only ever cleared, by
     * beginAttempt when clearSkipped is true.
     */
    val _initialResumeAnchorMs = MutableStateFlow(0L)
    val _stuckPlaybackDetected = MutableStateFlow(false)
    val _isRetryingStuckPlayback = MutableStateFlow(false)
    /**
     * Set to true after failover starts a new stream, and to false when every stream is exhausted.
     */
    val _pendingFallbackStartSync = MutableStateFlow(false)
    /**
     * When this is true and streams run out, failover emits RestartFanOut instead of stopping with
     * no compatible streams.
     */
    val _episodeArrivedViaSwap = MutableStateFlow(false)
    /**
     * _videoSurfaceCovered, _playerPlayWhenReady, _playerPlaybackState and _isSeeking are never
     * written in this class. umbrella and the error log only read them.
     */
    val _videoSurfaceCovered = MutableStateFlow(false)
    val _playerPlayWhenReady = MutableStateFlow(false)
    val _playerPlaybackState = MutableStateFlow(Player.STATE_IDLE)
    val _isSeeking = MutableStateFlow(false)
    /**
     * Buffered channel, so trySend never suspends. If the buffer is full, the send fails and that
     * event is lost.
     */
    val _events = Channel<AttemptEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to exactly one collector, so events are not broadcast to
     * several collectors.
     */
    val events: Flow<AttemptEvent> = _events.receiveAsFlow()

    /**
     * Resets the per-attempt flags before a stream is loaded and makes resumeMs the start
     * position. The initial anchor is cleared only when clearSkipped is true; playUrl passes
     * false, so a reload keeps the anchor.
     */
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

    /**
     * Takes the error reason returned by loadStreamMediaItem and shows it as a generic-code
     * message. It raises the same error flags as a player error, so the next failover pass moves
     * past this stream.
     */
    fun onStreamLoadFailed(reason: String?) {
        _errorLine1.value = context.getString(R.string.player_error_unsupported_format)
        _errorLine2.value = context.getString(R.string.player_error_generic_code, reason)
        _playbackErrorDetected.value = true
        _isRetryingPlaybackError.value = true
    }

    /** Loads [url] again on the current player from [resumePosition] (the initial-5xx retry). */
    fun playUrl(url: String, resumePosition: Long, currentStreamUrl: String?) {
        // With no player, the method returns before beginAttempt, so no state is reset.
        val exo = session.player.value ?: return
        beginAttempt(resumePosition, clearSkipped = false)
        // The session's launch state is applied only when no URL is given or the state still
        // belongs to currentStreamUrl. This keeps a state for a different stream from being
        // applied to the reloaded item.
        val state = session.launchState.takeIf { currentStreamUrl == null || it.url == currentStreamUrl }
        // A non-null result from loadStreamMediaItem is an error message. It is flagged, and
        // prepare is never called.
        loadStreamMediaItem(exo, context, diagnosticReporter, url, state)?.let { onStreamLoadFailed(it); return }
        exo.prepare()
        // The seek comes after prepare. A resume position of 0 leaves playback at the item's
        // default start.
        if (resumePosition > 0) exo.seekTo(resumePosition)
    }

    /**
     * Called right after session.switchStream. It clears the halted state, the countdown and the
     * cached-recovery overlay suppression that belonged to the previous stream.
     */
    fun onStreamSwitch() {
        _failoverHalted.value = false
        _failoverCountdown.value = null
        _suppressRetryOverlayForCachedRecovery.value = false
    }

    /**
     * Acts only when umbrella or a listener has raised at least one detection flag. It either
     * halts (fallback off), waits for addon fetches, restarts the fan-out, gives up, or loads the
     * next direct-playable stream at a captured position after an optional countdown.
     */
    suspend fun failover() {
        if (!_unsupportedVideoDetected.value && !_playbackErrorDetected.value && !_stuckPlaybackDetected.value) return
        // Trailers never fail over. Their flags stay as they were.
        if (session.launchState?.isTrailer == true) return
        val exo = session.player.value ?: return

        // With fallback disabled, only error and unsupported states unload the player. A stuck
        // stream keeps its media item. All detection and retry flags are cleared, so the same
        // failure does not trigger this path again.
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

        // The search runs forward only, from the index after the current one. Example: current
        // index 2, five streams, stream 3 not direct-playable and stream 4 playable gives
        // nextIndex 4. Streams at index 0 to 2 are never revisited.
        val allStreams = session.launchState?.allStreams ?: emptyList()
        val nextIndex = ((session.currentStreamIndex + 1) until allStreams.size)
            .firstOrNull { i -> allStreams[i].isDirectPlayable() }

        if (nextIndex == null) {
            // Waits instead of giving up only when the cached attempt has failed, addon fetches
            // are still pending and no stream at all is direct-playable. The error and stuck flags
            // are cleared so the wait is not retried at once, while _unsupportedVideoDetected is
            // left unchanged.
            val hasPendingFetches = session.cachedAttempt == CachedAttempt.Failed && session.pendingAddonFetches > 0
            val needsMoreStreams = allStreams.none { it.isDirectPlayable() }
            if (hasPendingFetches && needsMoreStreams) {
                _playbackErrorDetected.value = false
                _stuckPlaybackDetected.value = false
                return
            }

            // A swapped-in episode with exhausted streams restarts the fan-out for its content id.
            // With a null content id, it falls through to the exhausted state.
            if (_episodeArrivedViaSwap.value) {
                val contentId = session.launchState?.contentId
                if (contentId != null) {
                    AppLog.w("PlayerDebug",
                        "Streams exhausted for swapped-in episode — restarting full autoplay fan-out", null)
                    _events.trySend(AttemptEvent.RestartFanOut(contentId, session.launchState?.subtitle))
                    return
                }
            }

            // Terminal state: the player is unloaded, every retry and detection flag is cleared
            // and only _noCompatibleStreams stays raised.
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
            // For a stuck stream, the player's position is not used. The stream's start position
            // is taken, or the initial anchor if the start is 0. Example: start 0 and anchor
            // 600000 gives 600000.
            if (_streamStartPositionMs.value > 0) _streamStartPositionMs.value else _initialResumeAnchorMs.value
        } else {
            // The position is clamped to at least 0. When the player reports 0, the fallback order
            // is error position, then stream start, then anchor. Example: player 0, fallback 0,
            // start 90000 gives 90000.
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

        // The failing stream is unloaded before the countdown, so it does not keep loading or
        // playing during the wait.
        exo.stop()
        exo.clearMediaItems()

        // streamFallbackDelay is counted in seconds, with delay(1000) per step. Example: 3 shows
        // 3, 2, 1 over about three seconds, then null. A value of 0 or less skips the countdown.
        val delayMs = settings.value.streamFallbackDelay
        if (delayMs > 0) {
            for (remaining in delayMs downTo 1) {
                _failoverCountdown.value = remaining
                delay(1000)
            }
            _failoverCountdown.value = null
        }

        // The index is switched before loading, so error dedupe keys and _lastErrorStreamIndex
        // refer to the new stream.
        session.switchStream(nextIndex)
        onStreamSwitch()

        // The launch state is copied with the new URL and stream. The subtitle addon URL is looked
        // up from the stream groups for this URL, falling back to transportUrl when no group
        // matches.
        val updatedStream = session.launchState?.let {
            it.copy(
                url = streamUrl,
                currentStream = stream,
                addonUrlForSubtitles = findAddonUrlForStreamUrl(
                    stream.url,
                    session.launchState?.streamGroups ?: emptyList(),
                ) ?: session.launchState?.transportUrl,
            )
        }
        if (updatedStream != null) {
            // The updated state is written both to _state and to session.launchState, so both hold
            // the same copy.
            _state = updatedStream
            session.launchState = updatedStream
        }

        // Arms onLoadStarted to log the first video segment of the new stream.
        diagnostics.pendingLoadLog.set(true)
        val loadError = loadStreamMediaItem(
            exo, context, diagnosticReporter, streamUrl, updatedStream ?: session.launchState,
        )
        // On a load error, the error is flagged and the method returns. Since the index has
        // already advanced, the next failover pass continues past it.
        if (loadError != null) {
            onStreamLoadFailed(loadError)
            return
        }
        exo.prepare()
        if (capturedPosition > 0) {
            exo.seekTo(capturedPosition)
        }
        // Records the new stream's start, so a later stuck detection or in-place restart resumes
        // from here.
        _streamStartPositionMs.value = capturedPosition
        _pendingFallbackStartSync.value = true
        exo.play()

        // The detection and error state is cleared only after the new item is prepared and
        // playing. Clearing it earlier would let a late check see no failure and skip failover.
        _unsupportedVideoDetected.value = false
        _playbackErrorDetected.value = false
        _hasReachedReady.value = false
        _hasRetriedCurrentStream.value = false
        _lastErrorStreamIndex.value = -1
        _stuckPlaybackDetected.value = false
        _errorLine1.value = null
        _errorLine2.value = null
    }

    /**
     * Stream watchdog. When the video surface stays covered while playWhenReady is set for the
     * whole timeout, it raises _stuckPlaybackDetected for failover and sends one report per
     * content id and stream.
     */
    suspend fun umbrella() {
        // The timeout is read once, before the wait. Example: 20 seconds gives 20000 ms. A setting
        // change during the wait takes effect only on the next call.
        val timeoutMs = streamTimeoutSeconds.value * 1000L
        if (!_videoSurfaceCovered.value || !_playerPlayWhenReady.value ||
            session.launchState?.isTrailer == true || _noCompatibleStreams.value) {
            // An uncovered surface means video is rendering, so a leftover stuck-retry overlay is
            // cleared here.
            if (!_videoSurfaceCovered.value && _isRetryingStuckPlayback.value) {
                AppLog.w("PlayerDebug", "Stream timeout: video rendering - clearing stuck retry state", null)
                _isRetryingStuckPlayback.value = false
            }
            return
        }
        delay(timeoutMs)
        // After the wait, both conditions are checked again, so a surface that was uncovered or
        // paused during the timeout cancels the verdict.
        if (!_videoSurfaceCovered.value || !_playerPlayWhenReady.value) return
        // If another detection is already in progress, or failover is halted, no second stuck
        // verdict is raised.
        if (_unsupportedVideoDetected.value || _playbackErrorDetected.value ||
            _stuckPlaybackDetected.value || _failoverHalted.value) return

        // Reason for the report. It is buffering_timeout if READY was never reached,
        // stuck_playback if the state is READY, and playback_failed_to_start otherwise, such as
        // after READY was reached and playback then left READY.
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

        // This flag is what makes failover act. The stuck path in failover resumes from the start
        // position, not the player position.
        _errorLine1.value = context.getString(R.string.player_error_not_responding)
        _errorLine2.value = null
        _stuckPlaybackDetected.value = true
        _isRetryingStuckPlayback.value = true

        val currentLaunchState = session.launchState
        val currentStreamIdx = session.currentStreamIndex
        val tracks = session.player.value?.currentTracks ?: Tracks.EMPTY
        // The key has the form contentId:streamIndex. A null content id becomes the text null, so
        // every null-id title shares one key per index.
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

    /**
     * Player listener for one attempt. The DD-conversion and stereo values are fixed when it is
     * constructed. The session's recovery flags are read on each error.
     */
    inner class PlayerListener(
        val player: ExoPlayer,
        val playerDdConversionActive: Boolean,
        val stereoOutput: Boolean
    ) : Player.Listener {
        /**
         * Only transitions into READY are handled. Other states are ignored.
         */
        override fun onPlaybackStateChanged(state: Int) {
            if (state == Player.STATE_READY) {
                val isTv = session.launchState?.contentType == "tv"
                // Validation runs only on the first READY of a non-tv, non-live item. Once
                // _hasReachedReady is true, later READY events skip it.
                if (!isTv && !player.isCurrentMediaItemLive && !_hasReachedReady.value) {
                    // Detect placeholder streams: very short duration or very low declared bitrate
                    val durationMs = player.duration
                    val videoFormat = player.videoFormat
                    // Only positive bitrates count. The declared bitrate is the larger of the two,
                    // or null if neither is set.
                    val averageBitrate = videoFormat?.averageBitrate?.takeIf { it > 0 }
                    val peakBitrate = videoFormat?.peakBitrate?.takeIf { it > 0 }
                    val declaredBitrate = arrayOf(averageBitrate, peakBitrate).filterNotNull().maxOrNull()
                    // An unknown duration (TIME_UNSET) never counts as too short. Example: a 90000
                    // ms clip, or a declared 300000 bit/s, marks the stream as a placeholder.
                    val tooShort = durationMs != C.TIME_UNSET && durationMs < 120_000L
                    val lowBitrate = declaredBitrate != null && declaredBitrate < 500_000
                    if (tooShort || lowBitrate) {
                        // Without a valid title id for either the base content id or the parent
                        // id, a suspected placeholder is only logged and reported. It then falls
                        // through and is treated as a normal READY.
                        val hasValidTitleId = isValidTitleId(session.launchState?.contentId?.let { extractBaseId(it) }) ||
                            isValidTitleId(session.launchState?.parentId)
                        if (!hasValidTitleId) {
                            AppLog.w(
                                "PlayerDebug",
                                "Stream validation skipped — no valid title id (contentId=${session.launchState?.contentId} parentId=${session.launchState?.parentId}), would have tripped (durationMs=$durationMs declaredBitrate=${declaredBitrate ?: "unset"})",
                                null
                            )
                            val launchState = session.launchState
                            val reporter = diagnostics.reporter
                            reporter.report(
                                "stream_validation_skipped",
                                JsonObject(
                                    mapOf(
                                        "content_id" to JsonPrimitive(launchState?.contentId ?: "unknown"),
                                        "parent_id" to JsonPrimitive(launchState?.parentId ?: "unknown"),
                                        "filename" to JsonPrimitive(
                                            launchState?.currentStream?.behaviorHints?.filename
                                                ?: launchState?.currentStream?.name
                                                ?: "unknown"
                                        ),
                                        "addon_name" to JsonPrimitive(
                                            launchState?.let { it.addonNameByUrl?.get(it.transportUrl) } ?: "unknown"
                                        ),
                                        "stream_url" to JsonPrimitive(stripStreamUrl(launchState?.currentStream?.url)),
                                        "duration_ms" to JsonPrimitive(durationMs),
                                        "declared_bitrate" to JsonPrimitive(declaredBitrate ?: -1)
                                    )
                                ),
                                diagnostics.profileKey
                            )
                        } else if (session.cachedAttempt == CachedAttempt.Pending) {
                            // A cached link failing validation is handed off without showing
                            // errors. Stopping the player prevents it from playing the placeholder
                            // while fetched results are awaited.
                            session.updateCachedAttempt(CachedAttempt.Failed)
                            _suppressRetryOverlayForCachedRecovery.value = true
                            AppLog.w(
                                "AutoplayDebug",
                                "Cached link failed validation (durationMs=$durationMs declaredBitrate=${declaredBitrate ?: "unset"}) → handing off to fetched results",
                                null
                            )
                            player.stop()
                            player.clearMediaItems()
                            _events.trySend(AttemptEvent.FailedBeforeReady)
                        } else {
                            AppLog.w(
                                "PlayerDebug",
                                "Stream failed validation (durationMs=$durationMs declaredBitrate=${declaredBitrate ?: "unset"}) → advancing to next stream",
                                null
                            )
                            val addonName = session.launchState?.addonNameByUrl?.get(session.launchState?.transportUrl)
                            // The message names the addon when the transport URL maps to one, and
                            // uses a generic addon message otherwise.
                            _errorLine1.value = if (addonName != null) {
                                context.getString(R.string.player_error_addon, addonName)
                            } else {
                                context.getString(R.string.player_error_addon_generic)
                            }
                            _errorLine2.value = context.getString(R.string.player_error_placeholder_video)
                            // The placeholder is unloaded and the error flag raised, so failover
                            // advances to the next stream.
                            player.stop()
                            player.clearMediaItems()
                            _playbackErrorDetected.value = true
                            _isRetryingPlaybackError.value = true
                        }
                        // With a valid title id, a placeholder returns here, so _hasReachedReady
                        // stays false and the READY bookkeeping below is skipped.
                        if (hasValidTitleId) {
                            return
                        }
                    }
                }
                // A validated READY clears every error and retry state and ends any halt or
                // countdown.
                _playbackErrorDetected.value = false
                _isRetryingPlaybackError.value = false
                _suppressRetryOverlayForCachedRecovery.value = false
                _noCompatibleStreams.value = false
                _failoverHalted.value = false
                _failoverCountdown.value = null
                _errorLine1.value = null
                _errorLine2.value = null
                _hasReachedReady.value = true
                _hasRetriedCurrentStream.value = false
                _fallbackResumePositionMs.value = 0L

                // A cached link counts as Succeeded only after it passes validation at READY.
                if (session.cachedAttempt == CachedAttempt.Pending) {
                    session.updateCachedAttempt(CachedAttempt.Succeeded)
                    AppLog.w("AutoplayDebug", "Cached link reached READY → Succeeded", null)
                }
            }
        }

        /**
         * Handles errors in order: AC-3 PCM-only retry, Dolby Digital recovery, cached-link
         * handoff, one in-place restart after READY, then error text, a deduplicated report and
         * the flag for failover. Each recovery branch returns, so later branches run only when
         * earlier ones do not apply.
         */
        override fun onPlayerError(error: PlaybackException) {
            val errorCode = error.errorCode
            val currentStream = session.launchState?.currentStream

            AppLog.e("PlayerDebug", "Playback error: ${error.errorCodeName} ($errorCode) stream=\"${currentStream?.behaviorHints?.filename ?: currentStream?.name ?: "unknown"}\" addon=\"${session.launchState?.addonNameByUrl?.get(session.launchState?.transportUrl) ?: "unknown"}\" cause=${error.cause} msg=${error.message}", error)

            // AudioTrack refused AC-3 (AudioSink.InitializationException whose format is
            // audio/ac3): retry the stream with PCM-only output. Skipped when PCM-only
            // fallback is already active or the device uses stereo output.
            val pcmFallbackAlreadyActive = session.pcmOnlyFallbackActive
            // True only when PCM-only fallback is not yet active and output is not stereo. The PCM
            // retry therefore happens at most once per session state.
            val noStereoOutput = !pcmFallbackAlreadyActive && !stereoOutput
            val ac3RendererInit = errorCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED &&
                noStereoOutput
            // The branch applies only when the audio sink failure carries an AC-3 format. Other
            // audio-init failures go on to the Dolby Digital check.
            val ac3Init = ac3RendererInit &&
                (error.cause as? AudioSink.InitializationException)?.format?.sampleMimeType == MimeTypes.AUDIO_AC3
            if (ac3Init) {
                val resumeMs = player.currentPosition.coerceAtLeast(0L)
                AppLog.w(
                    "PlayerDebug",
                    "AudioTrack refused AC-3 — retrying stream with PCM-only output: cause=${error.cause?.message}",
                    null
                )
                diagnostics.reportAudioRebuild("dd_transcode_suppressed", session.launchState, currentStream, error, resumeMs)
                _ddRecoveryResumeMs.value = resumeMs
                _hasReachedReady.value = false
                // The flag is set before the reload request, so a repeat failure skips this
                // branch. If the URL is an autoplay placeholder, no reload is requested here.
                session.pcmOnlyFallbackActive = true
                val playbackUrl = session.launchState?.url
                    ?.takeUnless { isAutoplayPlaceholder(it) }
                if (playbackUrl != null) {
                    session.updateAutoplayUrl(playbackUrl)
                }
                return
            }

            // AudioTrack init failed on a Dolby Digital conversion candidate: retry the
            // stream with ddTranscodeRecoveryActive=true, unless DD conversion or PCM-only
            // fallback is already active, the output is stereo, the launch is a trailer
            // or audio is routed to Bluetooth.
            val rendererFormat: Format? = (error as? ExoPlaybackException)?.rendererFormat
            // Any active conversion, PCM-only fallback or stereo output blocks this recovery, so
            // it cannot loop.
            val ddAlreadyActive = playerDdConversionActive ||
                session.ddTranscodeRecoveryActive ||
                session.pcmOnlyFallbackActive ||
                stereoOutput
            val isTrailer = session.launchState?.isTrailer == true
            val bluetoothOutput = AudioRouteUtils.isBluetoothMediaOutput(context)
            // A missing renderer format still counts as a conversion candidate. Only a known
            // format that fails isDdTranscodeInput rules this branch out.
            if (errorCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED &&
                !ddAlreadyActive &&
                !isTrailer &&
                !bluetoothOutput &&
                (rendererFormat == null || isDdTranscodeInput(rendererFormat))
            ) {
                val resumeMs = player.currentPosition.coerceAtLeast(0L)
                AppLog.w(
                    "PlayerDebug",
                    "AudioTrack init failed — retrying stream with Dolby Digital conversion: cause=${error.cause?.message}",
                    null
                )
                diagnostics.reportAudioRebuild("dd_transcode_recovery", session.launchState, currentStream, error, resumeMs)
                _ddRecoveryResumeMs.value = resumeMs
                _hasReachedReady.value = false
                // Set before the reload, so a second audio-init failure in this mode reaches
                // normal error handling.
                session.ddTranscodeRecoveryActive = true
                val playbackUrl = session.launchState?.url
                    ?.takeUnless { isAutoplayPlaceholder(it) }
                if (playbackUrl != null) {
                    session.updateAutoplayUrl(playbackUrl)
                }
                return
            }

            // Cached-link failure before READY: don't retry or surface UI —
            // hand control off to the fetched results.
            if (session.cachedAttempt == CachedAttempt.Pending) {
                // The cached link is marked Failed and overlay suppression is set before the event
                // goes out, so error paths running meanwhile show no retry overlay.
                session.updateCachedAttempt(CachedAttempt.Failed)
                _suppressRetryOverlayForCachedRecovery.value = true
                AppLog.w("AutoplayDebug", "Cached link failed before READY → handing off to fetched results", null)
                _events.trySend(AttemptEvent.FailedBeforeReady)
                return
            }

            // Records the position for failover. A 0 position leaves the earlier value in place.
            val currentPosition = player.currentPosition.coerceAtLeast(0L)
            if (currentPosition > 0) {
                _fallbackResumePositionMs.value = currentPosition
            }

            AppLog.w("PlayerDebug", "Error occurred with hasReachedReady=${_hasReachedReady.value}, currentPosition=${player.currentPosition}ms, isSeeking=${_isSeeking.value}", null)

            // One in-place restart per stream, used only after READY. stop and prepare reload the
            // same item, which resumes at the error position or else the stream start. Example:
            // fallback 0 and start 45000 seeks to 45000.
            if (_hasReachedReady.value == true && _hasRetriedCurrentStream.value == false) {
                _hasRetriedCurrentStream.value = true
                _lastErrorStreamIndex.value = -1
                diagnostics.pendingLoadLog.set(true)
                player.stop()
                player.prepare()
                val resumePosition = _fallbackResumePositionMs.value.takeIf { it > 0 }
                    ?: _streamStartPositionMs.value
                if (resumePosition > 0) {
                    player.seekTo(resumePosition)
                }
                player.play()
                return
            }

            // When the index's error has already been handled, the method returns here and the
            // earlier flags and messages stand.
            if (session.currentStreamIndex == _lastErrorStreamIndex.value) {
                session.currentStreamIndex
                return
            }

            _lastErrorStreamIndex.value = session.currentStreamIndex

            // Determine the specific error message
                val addonName = session.launchState?.addonNameByUrl?.get(session.launchState?.transportUrl)
                val addonPrefix = addonName?.let { context.getString(R.string.player_error_addon, it) } ?: context.getString(R.string.player_error_addon_generic)
                var errorMessage1 = addonPrefix
                var errorMessage2: String? = null
                // Holds the numeric error code, which is appended in parentheses to the second
                // line. It is set to null when an HTTP status supplies its own message.
                var httpStatusCount: Int? = errorCode

                when (errorCode) {
                    // Network/HTTP errors from source
                    PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE -> errorMessage2 = context.getString(R.string.player_error_invalid_content_type)
                    PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> {
                        // When the cause carries an HTTP status, mapHttpStatus gives the text and
                        // no code is appended. Without a status, a stream-unavailable message plus
                        // the error code is shown.
                        val httpCode = (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode
                        errorMessage2 = if (httpCode != null) mapHttpStatus(context, httpCode) else context.getString(R.string.player_error_stream_unavailable)
                        if (httpCode != null) httpStatusCount = null
                    }
                    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> errorMessage2 = context.getString(R.string.player_error_stream_not_found)
                    PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE -> { errorMessage1 = context.getString(R.string.player_error_connection); errorMessage2 = context.getString(R.string.player_error_stream_position) }
                    PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED -> errorMessage2 = context.getString(R.string.player_error_insecure_connection)
                    // Network errors from device
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> { errorMessage1 = context.getString(R.string.player_error_connection); errorMessage2 = context.getString(R.string.player_error_network_failed) }
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> { errorMessage1 = context.getString(R.string.player_error_connection); errorMessage2 = context.getString(R.string.player_error_connection_timed_out) }
                    // Parsing errors from source
                    PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED -> errorMessage2 = context.getString(R.string.player_error_corrupted_data)
                    PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED -> errorMessage2 = context.getString(R.string.player_error_invalid_manifest)
                    PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED -> errorMessage2 = context.getString(R.string.player_error_container_not_supported)
                    PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> errorMessage2 = context.getString(R.string.player_error_manifest_not_supported)
                    // Audio/video decoding errors from device
                    PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
                    PlaybackException.ERROR_CODE_DECODING_FAILED,
                    PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES,
                    PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> {
                        errorMessage1 = context.getString(R.string.player_error_unsupported_format)
                        // Try to get the actual codec from the tracks first
                        val tracks = player.currentTracks
                        // The codec detail comes from the current tracks and the renderer format
                        // when extractCodecDetail finds one. Otherwise a generic codec message is
                        // used.
                        errorMessage2 = extractCodecDetail(tracks, (error as? ExoPlaybackException)?.rendererFormat) ?: context.getString(R.string.player_error_codec_not_supported)
                    }
                    PlaybackException.ERROR_CODE_DECODING_RESOURCES_RECLAIMED -> { errorMessage1 = context.getString(R.string.player_error_playback); errorMessage2 = context.getString(R.string.player_error_decoder_reclaimed) }
                    // Audio/video playback errors from device
                    PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED -> {
                        errorMessage1 = context.getString(R.string.player_error_playback)
                        errorMessage2 = context.getString(R.string.player_error_audio_not_supported)
                    }
                    PlaybackException.ERROR_CODE_TIMEOUT -> { errorMessage1 = context.getString(R.string.player_error_playback); errorMessage2 = context.getString(R.string.player_error_playback_timed_out) }
                    // Generic error
                    else -> { errorMessage1 = context.getString(R.string.player_error_playback); errorMessage2 = context.getString(R.string.player_error_generic_code, error.errorCodeName) }
                }

            // Store error messages for display in UI
            _errorLine1.value = errorMessage1
            // Example: a connection timeout shows the timed-out text followed by the error code in
            // parentheses. A mapped HTTP status shows the text alone.
            val displayMessage2 = if (errorMessage2 != null && httpStatusCount != null) {
                "$errorMessage2 ($httpStatusCount)"
            } else {
                errorMessage2
            }
            _errorLine2.value = displayMessage2

            // Report playback error to diagnostics (deduplicated per stream)
            val streamState = session.launchState
            val streamIdx = session.currentStreamIndex
            val hasReachedReady = _hasReachedReady.value
            val resumePositionMs = _fallbackResumePositionMs.value
            val tracks = player.currentTracks
            val reportedPlaybackErrors = diagnostics.reportedPlaybackErrors
            // The player: prefix keeps these keys apart from onLoadError's load: keys in the same
            // set, so one stream can report both kinds of error.
            val errorKey = "player:${streamState?.contentId}:$streamIdx"
            if (!reportedPlaybackErrors.contains(errorKey)) {
                reportedPlaybackErrors.add(errorKey)
                val filename = streamState?.currentStream?.behaviorHints?.filename
                    ?: streamState?.currentStream?.name
                val streamAddonName = streamState?.let { it.addonNameByUrl?.get(it.transportUrl) }
                val reporter = diagnostics.reporter
                reporter.report(
                    "playback_error",
                    JsonObject(
                        mapOf(
                            "filename" to JsonPrimitive(filename ?: "unknown"),
                            "stream_index" to JsonPrimitive(streamIdx),
                            "error_code" to JsonPrimitive(errorCode),
                            "error_code_name" to JsonPrimitive(error.errorCodeName),
                            "error_message" to JsonPrimitive(error.message ?: "unknown"),
                            "cause_class" to JsonPrimitive(error.cause?.javaClass?.simpleName ?: "none"),
                            "cause_message" to JsonPrimitive(error.cause?.message ?: "none"),
                            "has_reached_ready" to JsonPrimitive(hasReachedReady),
                            "resume_position_ms" to JsonPrimitive(resumePositionMs),
                            "video_tracks" to JsonArray(buildVideoTrackDetails(tracks)),
                            "video_decoders" to JsonArray(diagnostics.videoDecoderInfo),
                            "display_hdr_types" to diagnostics.displayHdrTypes,
                            "addon_name" to JsonPrimitive(streamAddonName ?: "unknown"),
                            "stream_url" to JsonPrimitive(stripStreamUrl(streamState?.currentStream?.url))
                        )
                    ),
                    diagnostics.profileKey
                )
            }

            // Mark the error for retry handling
            session.currentStreamIndex
            // This flag is what makes failover move to the next stream.
            _playbackErrorDetected.value = true
            // During cached recovery, the error is flagged without showing the retry overlay.
            if (!_suppressRetryOverlayForCachedRecovery.value) {
                _isRetryingPlaybackError.value = true
            }
        }

        /**
         * After a seek, the next video segment load is logged once.
         */
        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                diagnostics.pendingLoadLog.set(true)
            }
        }

        /**
         * Gives a verdict on the video tracks: TRY clears unsupported state, while
         * FORMAT_UNSUPPORTED and DV_FILTERED raise it with a message and a codec-mismatch report.
         */
        override fun onTracksChanged(tracks: Tracks) {
            val tracksList = tracks.groups

            // Video track groups only
            val videoTrackGroups = tracksList.filter { it.mediaTrackGroup.type == C.TRACK_TYPE_VIDEO }

            // Total video track count across all groups
            val sizeOfTotal = videoTrackGroups.sumOf { it.length }

            // Describe each video track's format and support status
            tracksList.forEach { group ->
                if (group.mediaTrackGroup.type == C.TRACK_TYPE_VIDEO) {
                    for (i in 0 until group.length) {
                        val format = group.getTrackFormat(i)
                        val support = group.isTrackSupported(i)
                        val status = formatSupportName(group.getTrackSupport(i))
                        val selected = group.isTrackSelected(i)
                        val dvInfo = format.colorInfo?.let {
                            " | ${when (it.colorTransfer) { C.COLOR_TRANSFER_HLG -> "HLG"; C.COLOR_TRANSFER_ST2084 -> "PQ/HDR10"; C.COLOR_TRANSFER_SDR -> "SDR"; else -> "transfer=${it.colorTransfer}" }} ${when (it.colorSpace) { C.COLOR_SPACE_BT2020 -> "BT2020"; C.COLOR_SPACE_BT709 -> "BT709"; else -> "" }}".trim()
                        } ?: ""
                    }
                }
            }

            // Dolby Vision is detected by sample MIME type. Codec strings are checked only later,
            // for the filter decision.
            val hasDvTrack = videoTrackGroups.any { group ->
                (0 until group.length).any { group.getTrackFormat(it).sampleMimeType == MimeTypes.VIDEO_DOLBY_VISION }
            }

            // The display name uses the stream filename, then the stream name, then the first
            // non-null label in the first video group.
            val trackDisplayName = session.launchState?.currentStream?.behaviorHints?.filename
                ?: session.launchState?.currentStream?.name
                ?: videoTrackGroups.firstOrNull()?.let { group ->
                    (0 until group.length).map { group.getTrackFormat(it).label }.firstOrNull { it != null }
                }

            // Extract all video codecs for display on error screen
            val allVideoCodecs = videoTrackGroups.flatMap { group ->
                (0 until group.length).mapNotNull { i -> group.getTrackFormat(i).codecs }
            }

            // Without any video track, the verdict is skipped, so audio-only track changes leave
            // the flags untouched.
            if (sizeOfTotal > 0) {
                // Three-way verdict:
                //   TRY                — a supported (or capability-exceeding) video track exists
                //   DV_FILTERED        — DV present + filter setting ON + no non-DV track and
                //                        no DV profile with an HDR10 fallback
                //   FORMAT_UNSUPPORTED — no video track is supported or capability-exceeding
                val anySelectable = videoTrackGroups.any { group ->
                    (0 until group.length).any { group.isTrackSupported(it) }
                }
                val verdict: VideoTrackVerdict = when {
                    // A track that exceeds capabilities still counts as worth trying. Only when no
                    // track is supported or exceeding is the format unsupported.
                    !anySelectable && videoTrackGroups.none { group ->
                        (0 until group.length).any { group.getTrackSupport(it) == C.FORMAT_EXCEEDS_CAPABILITIES }
                    } -> VideoTrackVerdict.FORMAT_UNSUPPORTED
                    filterDvWithoutFallback.value && hasDvTrack -> {
                        // Any handled or exceeding track that is not Dolby Vision lets the stream
                        // play even with the filter on.
                        val hasNonDvPlayable = videoTrackGroups.any { group ->
                            (0 until group.length).any { i ->
                                val s = group.getTrackSupport(i)
                                (s == C.FORMAT_HANDLED || s == C.FORMAT_EXCEEDS_CAPABILITIES) &&
                                    group.getTrackFormat(i).sampleMimeType != MimeTypes.VIDEO_DOLBY_VISION
                            }
                        }
                        if (hasNonDvPlayable) {
                            VideoTrackVerdict.TRY
                        } else {
                            // Codec strings are lowercased, split on commas and kept only if they
                            // have a Dolby Vision prefix.
                            val dvCodecs = allVideoCodecs
                                .flatMap { codecs -> codecs.lowercase(Locale.ROOT).split(",").map { it.trim() } }
                                .filter {
                                    it.startsWith("dvhe.") || it.startsWith("dvh1.") ||
                                        it.startsWith("dvav.") || it.startsWith("dva1.")
                                }
                            // A Dolby Vision MIME type with no matching codec string gives TRY,
                            // since no profile can be judged.
                            if (dvCodecs.isEmpty()) {
                                VideoTrackVerdict.TRY
                            } else {
                                // true: profile with HDR10 fallback, false: without, null: unknown
                                val hdr10Fallbacks = dvCodecs.map { codec ->
                                    DV_CODEC_RE.find(codec.lowercase(Locale.ROOT).trim())?.let { match ->
                                        when (match.groupValues[1].toIntOrNull()) {
                                            // The first captured group of DV_CODEC_RE is read as
                                            // an integer. A match that fails to parse, or an
                                            // unlisted number, gives null.
                                            7, 8 -> true
                                            4, 5, 10 -> false
                                            else -> null
                                        }
                                    }
                                }
                                when {
                                    // Any profile without HDR10 fallback filters the stream, even
                                    // if another has one. Example: profiles 5 and 8 give
                                    // DV_FILTERED. Only profile 8 gives TRY. Only unknown values
                                    // give DV_FILTERED.
                                    hdr10Fallbacks.any { it == false } -> VideoTrackVerdict.DV_FILTERED
                                    hdr10Fallbacks.any { it == true } -> VideoTrackVerdict.TRY
                                    else -> VideoTrackVerdict.DV_FILTERED
                                }
                            }
                        }
                    }
                    else -> VideoTrackVerdict.TRY
                }

                when (verdict) {
                    VideoTrackVerdict.TRY -> {
                        // A playable verdict clears unsupported and no-compatible state, which can
                        // cancel a pending failover from an earlier track change.
                        AppLog.w("PlayerDebug", "Supported video track found - clearing retry state", null)
                        _unsupportedVideoDetected.value = false
                        _noCompatibleStreams.value = false
                        _isRetryingStreams.value = false
                    }
                    VideoTrackVerdict.FORMAT_UNSUPPORTED -> {
                        AppLog.w("PlayerDebug", "No supported video tracks (truly unsupported) - triggering immediate fallback", null)
                        _errorLine1.value = context.getString(R.string.player_error_unsupported_format)
                        // For Dolby Vision, the message names the profile number when
                        // extractDvProfileNumber finds one, and uses a generic codec message
                        // otherwise.
                        _errorLine2.value = if (hasDvTrack) {
                            val profile = extractDvProfileNumber(allVideoCodecs)
                            if (profile != null) context.getString(R.string.player_error_dv_profile, "Profile $profile") else context.getString(R.string.player_error_codec_not_supported)
                        } else {
                            context.getString(R.string.player_error_codec_not_supported)
                        }
                        _unsupportedVideoDetected.value = true
                        _isRetryingStreams.value = true

                        // Report codec mismatch to diagnostics
                        diagnostics.reportCodecMismatch(
                            session.launchState, session.currentStreamIndex, trackDisplayName,
                            hasDvTrack, tracks, "format_unsupported", null
                        )
                    }
                    VideoTrackVerdict.DV_FILTERED -> {
                        val profile = extractDvProfileNumber(allVideoCodecs)
                        AppLog.w("PlayerDebug", "DV filtered (profile=$profile, no HDR10 fallback) - retrying", null)
                        _errorLine1.value = context.getString(R.string.player_error_unsupported_format)
                        // The message names the profile when one is found. The report passes -1
                        // when none is found.
                        _errorLine2.value = if (profile != null) context.getString(R.string.player_error_dv_profile, "Profile $profile") else context.getString(R.string.player_error_codec_not_supported)
                        _unsupportedVideoDetected.value = true
                        _isRetryingStreams.value = true

                        // Report codec mismatch to diagnostics
                        diagnostics.reportCodecMismatch(
                            session.launchState, session.currentStreamIndex, trackDisplayName,
                            true, tracks, "dv_filter_setting", profile ?: -1
                        )
                    }
                }
            }
        }
    }

    /**
     * Player analytics listener: logs decoder and format details and handles
     * load errors for the current playback attempt.
     */
    inner class Analytics(
        val player: ExoPlayer,
    ) : AnalyticsListener {
        /**
         * Shorthand for the enclosing controller, whose fields the overrides read and write.
         */
        private val controller get() = this@AttemptController

        /**
         * Handles load errors before READY: cached-link handoff, one delayed retry on an initial
         * 5xx per content id, then error text for each stream index, a deduplicated report and the
         * flag for failover.
         */
        override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
            AppLog.e("PlayerDebug", "Load error: ${error.message} for ${loadEventInfo.uri}", error)

            val session = controller.session
            val lastErrorStreamIndex = controller._lastErrorStreamIndex
            val initial5xxRetriedContentId = controller._initial5xxRetriedContentId
            val hasReachedReady = controller._hasReachedReady
            val suppressRetryOverlayForCachedRecovery = controller._suppressRetryOverlayForCachedRecovery
            val errorLine2 = controller._errorLine2
            val errorLine1 = controller._errorLine1
            val context = controller.context

            // A cached link that fails before READY hands off to the fetched results.
            if (session.cachedAttempt == CachedAttempt.Pending && !wasCanceled) {
                // Canceled loads are excluded, so a load canceled by a stop does not count as a
                // cached-link failure.
                session.updateCachedAttempt(CachedAttempt.Failed)
                suppressRetryOverlayForCachedRecovery.value = true
                player.stop()
                player.clearMediaItems()
                AppLog.w("AutoplayDebug", "Cached link load-error before READY → handing off to fetched results")
                controller._events.trySend(AttemptEvent.FailedBeforeReady)
                return
            }

            // HTTP 5xx on the initial load: retry the same stream once per
            // contentId after a short delay.
            val is5xx = (error as? HttpDataSource.InvalidResponseCodeException)?.responseCode
                ?.let { it in 500..599 } == true
            val contentId = session.launchState?.contentId
            // The 5xx retry is used only before READY, for non-canceled loads with a known content
            // id, and once per content id.
            if (!hasReachedReady.value && !wasCanceled && is5xx && contentId != null &&
                initial5xxRetriedContentId.value != contentId) {
                // This cast cannot fail, because is5xx being true already required this exception
                // type.
                val code = (error as HttpDataSource.InvalidResponseCodeException).responseCode
                initial5xxRetriedContentId.value = contentId
                // urlLength holds the session's autoplay URL as it was when the error happened,
                // and is compared after the delay.
                val urlLength = session.autoplayUrl
                val currentStreamUrl = session.launchState?.url
                // The player is stopped now, so the failing load does not continue during the
                // one-second wait.
                player.stop()
                AppLog.w("PlayerDebug", "Initial load 5xx ($code) — retrying same stream once in 1s")
                controller.scope.launch {
                    delay(1.seconds)
                    // Abandon the retry if a different URL was started during the wait.
                    if (session.autoplayUrl != urlLength) return@launch
                    // The retry starts from position 0 and reuses the launch state only if it
                    // still matches the URL captured before the wait.
                    controller.playUrl(
                        url = urlLength,
                        resumePosition = 0L,
                        currentStreamUrl = currentStreamUrl,
                    )
                }
                return
            }

            // Before READY, each stream index shows its load error only once.
            if (hasReachedReady.value || wasCanceled) return
            // A repeat load error on the same index returns without new text, report or flag.
            if (session.currentStreamIndex == lastErrorStreamIndex.value) return
            lastErrorStreamIndex.value = session.currentStreamIndex

            val addonName = session.launchState?.addonNameByUrl?.get(session.launchState?.transportUrl)
            val prefix = if (addonName != null) context.getString(R.string.player_error_addon, addonName) else context.getString(R.string.player_error_addon_generic)

            // True if any throwable along the cause chain matches.
            fun hasCause(predicate: (Throwable) -> Boolean): Boolean {
                var cause: Throwable? = error
                while (cause != null) {
                    if (predicate(cause)) return true
                    cause = cause.cause
                }
                return false
            }

            when {
                // The first matching branch wins. Example: an SSL exception caused by an unknown
                // host shows the host-not-found message, because that check comes earlier. The
                // cleartext case is matched on message text along the whole cause chain.
                hasCause { it.message?.contains("CLEARTEXT", ignoreCase = true) == true } -> {
                    errorLine1.value = prefix
                    errorLine2.value = context.getString(R.string.player_error_insecure_connection)
                }
                hasCause { it is UnknownHostException } -> {
                    errorLine1.value = context.getString(R.string.player_error_connection)
                    errorLine2.value = context.getString(R.string.player_error_host_not_found)
                }
                hasCause { it is SSLException } -> {
                    errorLine1.value = context.getString(R.string.player_error_connection)
                    errorLine2.value = context.getString(R.string.player_error_ssl_error)
                }
                hasCause { it is SocketTimeoutException } -> {
                    errorLine1.value = context.getString(R.string.player_error_connection)
                    errorLine2.value = context.getString(R.string.player_error_connection_timed_out)
                }
                // The HTTP status is checked only on the top-level error, not on its causes.
                error is HttpDataSource.InvalidResponseCodeException -> {
                    errorLine1.value = prefix
                    errorLine2.value = mapHttpStatus(context, error.responseCode)
                }
                else -> {
                    errorLine1.value = prefix
                    errorLine2.value = context.getString(R.string.player_error_stream_unavailable)
                }
            }

            // Report each load error once per title and stream index.
            val diagnostics = controller.diagnostics
            val launchState = session.launchState
            val streamIndex = session.currentStreamIndex
            val httpCode = (error as? HttpDataSource.InvalidResponseCodeException)?.responseCode
            val currentTracks = player.currentTracks
            // The load: prefix shares diagnostics.reportedPlaybackErrors with the player: keys,
            // and is reported once per content id and index.
            val reportKey = "load:${launchState?.contentId}:$streamIndex"
            if (reportKey !in diagnostics.reportedPlaybackErrors) {
                diagnostics.reportedPlaybackErrors.add(reportKey)
                val filename = launchState?.currentStream?.behaviorHints?.filename ?: launchState?.currentStream?.name
                val reportAddonName = launchState?.addonNameByUrl?.get(launchState?.transportUrl)
                diagnostics.reporter.report(
                    "playback_error",
                    JsonObject(
                        mapOf(
                            "filename" to JsonPrimitive(filename ?: "unknown"),
                            "stream_index" to JsonPrimitive(streamIndex),
                            "error_code" to JsonPrimitive(0),
                            "error_code_name" to JsonPrimitive("LOAD_ERROR"),
                            "error_message" to JsonPrimitive(error.message ?: "unknown"),
                            "cause_class" to JsonPrimitive(error.javaClass.simpleName),
                            "cause_message" to JsonPrimitive(error.cause?.message ?: "none"),
                            "has_reached_ready" to JsonPrimitive(false),
                            "resume_position_ms" to JsonPrimitive(0L),
                            "http_response_code" to JsonPrimitive(httpCode ?: 0),
                            "video_tracks" to JsonArray(buildVideoTrackDetails(currentTracks)),
                            "video_decoders" to JsonArray(diagnostics.videoDecoderInfo),
                            "display_hdr_types" to diagnostics.displayHdrTypes,
                            "addon_name" to JsonPrimitive(reportAddonName ?: "unknown"),
                            "stream_url" to JsonPrimitive(stripStreamUrl(launchState?.currentStream?.url)),
                        )
                    ),
                    diagnostics.profileKey,
                )
            }

            // This flag lets failover advance past a stream that never reached READY.
            controller._playbackErrorDetected.value = true
            // The retry overlay stays hidden while a cached link is being recovered.
            if (!suppressRetryOverlayForCachedRecovery.value) controller._isRetryingPlaybackError.value = true
        }

        /**
         * Logs only the name of the audio decoder and how long it took to initialize.
         */
        override fun onAudioDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializationDurationMs: Long) {
            AppLog.w("PlayerDebug", "Audio decoder initialized: $decoderName (took ${initializationDurationMs}ms)")
        }

        /**
         * Logs the audio format actually fed to the decoder, which helps diagnose the audio
         * recovery branches in onPlayerError.
         */
        override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
            AppLog.w("PlayerDebug", "Audio input format: mime=${format.sampleMimeType} codecs=${format.codecs} channels=${format.channelCount} sampleRate=${format.sampleRate} bitrate=${format.bitrate}")
        }

        /**
         * Logs the time to first frame once per launch, tagged with the launch
         * path (cached, fallback or fetch).
         */
        @OptIn(UnstableApi::class)
        override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
            AppLog.w("PlayerDebug", "=== FIRST VIDEO FRAME RENDERED ===")
            val diagnostics = controller.diagnostics
            val session = controller.session
            val cachedAttempt = session.cachedAttempt
            val contentId = session.launchState?.contentId
            // The ttffLogged flag limits this log to the first rendered frame after launch. Later
            // frames, such as after failover, do not log again.
            if (!diagnostics.ttffLogged) {
                diagnostics.ttffLogged = true
                // Pending and Succeeded both count as the cached path; null means no cached attempt was
                // made.
                val path = when (cachedAttempt) {
                    CachedAttempt.Pending, CachedAttempt.Succeeded -> "cached"
                    CachedAttempt.Failed -> "fallback"
                    null -> "fetch"
                }
                // Elapsed time since diagnostics.launchElapsedMs on the monotonic clock. Example:
                // launch at 10000 and first frame at 12350 gives ttff=2350ms.
                val ttffMs = SystemClock.elapsedRealtime() - diagnostics.launchElapsedMs
                AppLog.w("PlayerLatency", "ttff=${ttffMs}ms path=$path content=$contentId")
            }
        }

        /**
         * Logs the video decoder name and how long it took to initialize.
         */
        override fun onVideoDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializationDurationMs: Long) {
            AppLog.w("PlayerDebug", "=== VIDEO DECODER INITIALIZED: $decoderName (took ${initializationDurationMs}ms) ===")
        }

        override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
            // The codecs string is logged when present, and the sample MIME type otherwise.
            val codec = format.codecs ?: format.sampleMimeType
            AppLog.w("PlayerDebug", "Video input format: ${format.width}x${format.height} fps=${format.frameRate} codec=$codec")
        }

        /**
         * Only video loads are considered. Audio and text segment loads never use up the armed log
         * flag.
         */
        @OptIn(UnstableApi::class)
        override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
            if (mediaLoadData.trackType == C.TRACK_TYPE_VIDEO) {
                // Logs only the first video segment load after the flag is armed.
                if (controller.diagnostics.pendingLoadLog.compareAndSet(true, false)) {
                    AppLog.w("PlayerDebug", "Video segment loading: ${loadEventInfo.uri.lastPathSegment}")
                }
            }
        }

    }

    /**
     * Value-equality bundle of the three detection flags and the stream index. Two keys are equal
     * only when all four fields match.
     */
    data class FailoverKey(
        val unsupported: Boolean,
        val error: Boolean,
        val stuck: Boolean,
        val index: Int,
    )

    /**
     * Value-equality bundle of the inputs umbrella checks before waiting, plus the timeout, stream
     * index, URL and content id. A change in any field gives an unequal key.
     */
    data class UmbrellaKey(
        val covered: Boolean,
        val playWhenReady: Boolean,
        val noCompatible: Boolean,
        val timeoutSeconds: Int,
        val index: Int,
        val url: String?,
        val contentId: String?,
    )
}
