/*
 * Turns remote-control and keyboard key events on the player screen into playback, seeking,
 * control-visibility and focus changes, and returns true when it consumes an event. The handler is
 * itself a (KeyEvent) -> Boolean, so it can be passed wherever a key callback of that shape is
 * expected. All the state it reads and writes lives in Compose state holders from the caller,
 * which it shares with the composables that draw the overlays. While a picker, drawer or settings
 * takeover is open, it handles only Back/Escape and filters keys for the info drawer; otherwise it
 * dispatches on the key. Left/Right open and close a seek session through helper calls on key down
 * and key up, the play/pause keys commit a pending seek, and Back drops it.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer
import app.selvivia.androidtv.ui.player.PlayerSettingsCallbacks
import app.selvivia.androidtv.ui.player.ResolvedControlRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; every flag, timestamp and seek field is a caller-owned state holder
 * that the handler mutates in place. The code reads seekDirection as -1 for left, 1 for right and
 * 0 for no active seek.
 */
class PlayerKeyHandler(
    private val focusManager: FocusManager,
    private val player: ExoPlayer,
    private val playerSettings: PlayerSettingsCallbacks,
    private val resolvedRow: ResolvedControlRow,
    private val hideControlRow: Boolean,
    private val buttonRequesters: Map<String, FocusRequester>,
    private val coroutineScope: CoroutineScope,
    private val onBack: () -> Unit,
    private val showAudioSelector: androidx.compose.runtime.MutableState<Boolean>,
    private val showSubtitleSelector: androidx.compose.runtime.MutableState<Boolean>,
    private val showStreamsSelector: androidx.compose.runtime.MutableState<Boolean>,
    private val showInfoDrawer: androidx.compose.runtime.MutableState<Boolean>,
    private val showEpisodesDrawer: androidx.compose.runtime.MutableState<Boolean>,
    private val showSettingsTakeover: androidx.compose.runtime.MutableState<Boolean>,
    private val lastInteractionTime: androidx.compose.runtime.MutableLongState,
    private val onSubtitleStyleFocusChanged: (Boolean) -> Unit,
    private val onStreamsPickerClosed: () -> Unit,
    private val controlsVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val bottomRowHasFocus: androidx.compose.runtime.MutableState<Boolean>,
    private val seekDirection: androidx.compose.runtime.MutableIntState,
    private val seekConfirmEnabled: Boolean,
    private val onSeekingChanged: (Boolean) -> Unit,
    private val seekOverlayEligible: Boolean,
    private val seekJob: androidx.compose.runtime.MutableState<kotlinx.coroutines.Job?>,
    private val seekPending: androidx.compose.runtime.MutableState<Boolean>,
    private val targetSeekPosition: androidx.compose.runtime.MutableLongState,
    private val seekOriginPosition: androidx.compose.runtime.MutableLongState,
    private val wasPlayingBeforeSeek: androidx.compose.runtime.MutableState<Boolean>,
    private val currentPosition: androidx.compose.runtime.MutableLongState,
    private val seekSession: androidx.compose.runtime.MutableIntState,
    private val seekOverlayDwell: androidx.compose.runtime.MutableIntState,
    private val diagnosticReporter: app.selvivia.androidtv.network.DiagnosticReporter,
    private val profileKey: String,
    private val hasReportedFocusFailure: androidx.compose.runtime.MutableState<Boolean>,
    private val focusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {

    // Returning true consumes the event; returning false lets it reach the focused composables,
    // such as the control row buttons.
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // This check runs before any playback key, so while an overlay is open no key can seek,
        // toggle playback or show the controls.
        if (showAudioSelector.value || showSubtitleSelector.value || showStreamsSelector.value || showInfoDrawer.value || showEpisodesDrawer.value || showSettingsTakeover.value) {
            // Back/Escape closes the open picker, drawer or takeover
            if (keyEvent.key == Key.Back || keyEvent.key == Key.Escape) {
                // Both the press and the release are consumed at the return below, but only the
                // press closes anything.
                if (keyEvent.type == KeyEventType.KeyDown) {
                    // Each press closes a single overlay, tested in this order; with the audio
                    // selector and the info drawer both open, the first Back closes only the audio
                    // selector.
                    if (showAudioSelector.value) {
                        // Focus is force-cleared before the visibility flag flips, so no focus is
                        // left inside the selector as it goes away.
                        focusManager.clearFocus(true)
                        showAudioSelector.value = false
                        // Records the close as user activity in the shared timestamp.
                        lastInteractionTime.longValue = System.currentTimeMillis()
                    } else if (showSubtitleSelector.value) {
                        focusManager.clearFocus(true)
                        showSubtitleSelector.value = false
                        // The subtitle picker also reports through the callback that focus has
                        // left the subtitle style area.
                        onSubtitleStyleFocusChanged(false)
                        lastInteractionTime.longValue = System.currentTimeMillis()
                    } else if (showStreamsSelector.value) {
                        focusManager.clearFocus(true)
                        showStreamsSelector.value = false
                        lastInteractionTime.longValue = System.currentTimeMillis()
                        // The streams callback fires only after the flag and the timestamp are
                        // updated.
                        onStreamsPickerClosed()
                    } else if (showInfoDrawer.value) {
                        focusManager.clearFocus(true)
                        showInfoDrawer.value = false
                        lastInteractionTime.longValue = System.currentTimeMillis()
                    } else if (showEpisodesDrawer.value) {
                        // The episodes drawer closes through a shared helper that receives the
                        // same focus manager and timestamp.
                        closeEpisodesTakeover(focusManager, showEpisodesDrawer, lastInteractionTime)
                    } else if (showSettingsTakeover.value) {
                        focusManager.clearFocus(true)
                        showSettingsTakeover.value = false
                        // Unlike the other overlays, closing the settings takeover also calls
                        // showControls instead of only updating the timestamp.
                        showControls(controlsVisible, lastInteractionTime)
                    }
                }
                // Any other event type for Back/Escape is consumed too, so it never reaches the
                // Back branch below while an overlay is open.
                return true
            }
            // The info drawer only lets Left/Right/Center/Enter through
            if (showInfoDrawer.value) {
                val key = keyEvent.key
                // The info drawer swallows every other key, Up and Down included, and passes these
                // four on through the false at the line below. Other overlays pass every non-Back
                // key through unhandled.
                if (key != Key.DirectionLeft && key != Key.DirectionRight && key != Key.DirectionCenter && key != Key.Enter) return true
            }
            return false
        }

        // Each branch decides for itself whether KeyUp is consumed; most return false for a
        // release.
        return when (keyEvent.key) {
            Key.MediaPlayPause, Key.DirectionCenter, Key.Enter -> {
                if (keyEvent.type != KeyEventType.KeyDown) return false
                // A pending seek takes priority, so the key commits it instead of toggling
                // playback. The last argument passes whether playback was running before the seek
                // began.
                if (seekPending.value) {
                    commitPendingSeek(
                        player,
                        seekPending,
                        targetSeekPosition,
                        currentPosition,
                        seekSession,
                        seekOverlayDwell,
                        controlsVisible,
                        lastInteractionTime,
                        wasPlayingBeforeSeek.value
                    )
                } else {
                    // The toggle reads playWhenReady, not whether audio is audible, so a buffering
                    // player that intends to play counts as playing and gets paused.
                    if (player.playWhenReady) {
                        player.pause()
                    } else {
                        player.play()
                    }
                    // Center and Enter always call showControls. MediaPlayPause calls it only when
                    // the controls are already up, so the remote's play/pause button toggles
                    // playback without raising hidden controls.
                    if (keyEvent.key != Key.MediaPlayPause || controlsVisible.value) {
                        showControls(
                            controlsVisible,
                            lastInteractionTime
                        )
                    }
                }
                true
            }

            Key.MediaPlay -> {
                if (keyEvent.type != KeyEventType.KeyDown) return false
                if (seekPending.value) {
                    // Passes true where the Play/Pause branch passes the state from before the
                    // seek.
                    commitPendingSeek(
                        player,
                        seekPending,
                        targetSeekPosition,
                        currentPosition,
                        seekSession,
                        seekOverlayDwell,
                        controlsVisible,
                        lastInteractionTime,
                        true
                    )
                } else {
                    player.play()
                    // As with MediaPlayPause, hidden controls stay hidden; visible ones get
                    // showControls called again.
                    if (controlsVisible.value) {
                        showControls(
                            controlsVisible,
                            lastInteractionTime
                        )
                    }
                }
                true
            }

            Key.MediaPause -> {
                if (keyEvent.type != KeyEventType.KeyDown) return false
                if (seekPending.value) {
                    // Mirrors MediaPlay but passes false.
                    commitPendingSeek(
                        player,
                        seekPending,
                        targetSeekPosition,
                        currentPosition,
                        seekSession,
                        seekOverlayDwell,
                        controlsVisible,
                        lastInteractionTime,
                        false
                    )
                } else {
                    player.pause()
                    if (controlsVisible.value) {
                        showControls(
                            controlsVisible,
                            lastInteractionTime
                        )
                    }
                }
                true
            }

            Key.DirectionLeft -> {
                // Never start seeking while focus is in the controls row,
                // so the row keeps its own Left/Right navigation.
                if (bottomRowHasFocus.value) return false
                // Held keys send repeated KeyDown events. The direction check means only the first
                // of them, or a reversal from right, calls startSeeking; later repeats are
                // consumed with no effect.
                if (keyEvent.type == KeyEventType.KeyDown) {
                    if (seekDirection.intValue != -1) {
                        startSeeking(
                            player,
                            seekConfirmEnabled,
                            onSeekingChanged,
                            coroutineScope,
                            seekOverlayEligible,
                            seekJob,
                            seekDirection,
                            seekPending,
                            targetSeekPosition,
                            seekOriginPosition,
                            wasPlayingBeforeSeek,
                            controlsVisible,
                            lastInteractionTime,
                            false
                        )
                    }
                } else if (keyEvent.type == KeyEventType.KeyUp) {
                    // Release always calls stopSeeking, whatever direction is stored.
                    stopSeeking(
                        seekConfirmEnabled,
                        player,
                        onSeekingChanged,
                        seekJob,
                        seekDirection,
                        seekPending,
                        targetSeekPosition,
                        currentPosition,
                        wasPlayingBeforeSeek,
                        seekSession,
                        seekOverlayDwell,
                        controlsVisible,
                        lastInteractionTime
                    )
                } else {
                    // Event types other than press and release are not consumed.
                    return false
                }
                true
            }

            Key.DirectionRight -> {
                // Same as Left above.
                if (bottomRowHasFocus.value) return false
                if (keyEvent.type == KeyEventType.KeyDown) {
                    // The guard here checks for 1; pressing Right while seeking left (-1) restarts
                    // the seek forward.
                    if (seekDirection.intValue != 1) {
                        startSeeking(
                            player,
                            seekConfirmEnabled,
                            onSeekingChanged,
                            coroutineScope,
                            seekOverlayEligible,
                            seekJob,
                            seekDirection,
                            seekPending,
                            targetSeekPosition,
                            seekOriginPosition,
                            wasPlayingBeforeSeek,
                            controlsVisible,
                            lastInteractionTime,
                            true
                        )
                    }
                } else if (keyEvent.type == KeyEventType.KeyUp) {
                    stopSeeking(
                        seekConfirmEnabled,
                        player,
                        onSeekingChanged,
                        seekJob,
                        seekDirection,
                        seekPending,
                        targetSeekPosition,
                        currentPosition,
                        wasPlayingBeforeSeek,
                        seekSession,
                        seekOverlayDwell,
                        controlsVisible,
                        lastInteractionTime
                    )
                } else {
                    return false
                }
                true
            }

            Key.DirectionUp -> {
                if (keyEvent.type != KeyEventType.KeyDown) return false
                // Up toggles the controls only when idle, with no direction and no pending seek;
                // during a seek it is consumed and ignored.
                if (seekDirection.intValue == 0 && !seekPending.value) {
                    if (controlsVisible.value) {
                        hideControls(focusManager, focusRequester, controlsVisible)
                    } else {
                        showControls(
                            controlsVisible,
                            lastInteractionTime
                        )
                    }
                }
                true
            }

            Key.DirectionDown -> {
                // Down shows the controls and moves focus to the configured
                // landing; it never interferes with an active seek.
                if (keyEvent.type != KeyEventType.KeyDown) return false
                if (seekDirection.intValue == 0 && !seekPending.value) {
                    // The configured landing is a key into buttonRequesters, with "scrub_bar" as a
                    // special value.
                    val targetClose = playerSettings.landing
                    val shouldShow = controlsVisible.value
                    // With the control row hidden Down always lands on the
                    // scrub bar; a landing outside the row falls back to the
                    // row's first entry.
                    val target = if (hideControlRow) {
                        "scrub_bar"
                    } else if (targetClose == "scrub_bar") {
                        // A scrub_bar landing with the controls already visible moves focus into
                        // the row instead. Example: buttons ["audio","subtitles"] give "audio"
                        // when visible and "scrub_bar" when hidden. Appending "settings" means
                        // first() never throws, even for an empty row.
                        if (shouldShow) {
                            (resolvedRow.buttons + "settings").first()
                        } else {
                            "scrub_bar"
                        }
                    } else {
                        (resolvedRow.buttons + "settings").firstOrNull {
                            // Example: landing "info" with row ["audio"] has no match, so the
                            // target falls back to "audio".
                            it == targetClose
                        } ?: (resolvedRow.buttons + "settings").first()
                    }
                    // May be null when no requester is registered for the target; the visible case
                    // then does nothing, and the hidden case only shows the controls.
                    val req = buttonRequesters[target]
                    if (shouldShow) {
                        // Row already visible: focus the landing directly.
                        // A detached requester is reported once.
                        try {
                            // Compose throws IllegalStateException when the requester is not
                            // attached to any node.
                            req?.requestFocus()
                        } catch (e: IllegalStateException) {
                            // Keeps the report to one per lifetime of the shared flag, however
                            // often Down is pressed.
                            if (!hasReportedFocusFailure.value) {
                                hasReportedFocusFailure.value = true
                                diagnosticReporter.report(
                                    "focus_requester_not_attached",
                                    kotlinx.serialization.json.JsonObject(
                                        mapOf("location" to kotlinx.serialization.json.JsonPrimitive("player_controls_dpad_down"))
                                    ),
                                    profileKey
                                )
                            }
                        }
                    } else {
                        showControls(
                            controlsVisible,
                            lastInteractionTime
                        )
                        if (req != null) {
                            // The focus request runs in a launched coroutine instead of inline,
                            // because the controls were only just asked to show and their
                            // requester may not be attached yet.
                            coroutineScope.launch {
                                req.requestFocus()
                            }
                        }
                    }
                }
                true
            }

            Key.Back, Key.Escape -> {
                if (keyEvent.type != KeyEventType.KeyDown) return false
                // Back/Escape exits seeking mode on any device
                val wasSeeking = seekOverlayUp(
                    seekOverlayEligible,
                    controlsVisible,
                    seekDirection,
                    seekPending,
                    seekOverlayDwell
                )
                // Any running seek job is cancelled before the session fields are cleared, even
                // when no seek is active.
                seekJob.value?.cancel()
                seekJob.value = null
                seekSession.intValue = 0
                seekOverlayDwell.intValue = 0
                // Dropping a seek resumes playback only if it was playing before; the pending
                // target is discarded, not committed.
                if (seekDirection.intValue != 0 || seekPending.value) {
                    if (wasPlayingBeforeSeek.value) {
                        player.play()
                    }
                    seekPending.value = false
                    seekDirection.intValue = 0
                    onSeekingChanged(false)
                }
                // Hiding the controls comes first. onBack runs only when the controls were hidden
                // and no seek overlay was up, so a Back that cancels a seek never also leaves the
                // screen.
                if (controlsVisible.value) {
                    hideControls(focusManager, focusRequester, controlsVisible)
                } else if (!wasSeeking) {
                    onBack()
                }
                true
            }

            else -> {
                // During a seek every other key is consumed, presses and releases alike.
                if (seekDirection.intValue != 0 || seekPending.value) {
                    // Consume any other keys while in seeking mode
                    true
                } else {
                    // When idle, any other key press raises the controls but still returns false,
                    // so the focused content also gets the key.
                    if (keyEvent.type == KeyEventType.KeyDown) {
                        showControls(
                            controlsVisible,
                            lastInteractionTime
                        )
                    }
                    false
                }
            }
        }
    }
}
