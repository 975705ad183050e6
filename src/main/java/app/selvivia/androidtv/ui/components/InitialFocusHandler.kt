/*
 * Hands focus from the hidden sink to its real target after the popup opens. The target is the
 * selected track row when a track is selected, the initial source is not Off and tracks exist;
 * otherwise it is the left rail. It waits two frames and gives up if the sink has lost focus by
 * then, so a user who moved focus in that window keeps it. handoffPending stays true for the whole
 * attempt. The finally block clears it after a placement, the early return, a failure or
 * cancellation. Each branch reports its own stage, init_right or init_left, once per flag.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.runtime.withFrameNanos
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.network.DiagnosticReporter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Moves focus from the sink to the selected track row, or to the left
 * rail when nothing is selected, Off is active or there are no tracks.
 * A focus failure is reported once.
 */
private suspend fun InitialFocusHandler(
    visible: Boolean,
    sinkFocusTrigger: Int,
    sinkHasFocus: MutableState<Boolean>,
    initialSource: SubtitleSource,
    rightTracks: List<Subtitle>,
    selectedTrack: Subtitle?,
    leftFocusRequester: FocusRequester,
    rightFocusRequester: FocusRequester,
    handoffPending: MutableState<Boolean>,
    hasReportedFocusFailure: MutableState<Boolean>,
    diagnosticReporter: DiagnosticReporter,
    profileKey: String,
) {
    // Any nonzero trigger, negative included, starts a handoff; zero means none was requested.
    if (visible && sinkFocusTrigger != 0) {
        // Keep the handoff marked as pending until focus has been placed.
        handoffPending.value = true
        try {
            // Wait two frames, then re-check that the sink still holds focus.
            repeat(2) { withFrameNanos { } }
            if (!sinkHasFocus.value) {
                // Returning here still runs the finally block, so the pending flag is cleared.
                return
            }
            // All three conditions must hold. For example, a selected track while the source is
            // Off still sends focus to the left rail.
            if (selectedTrack != null && initialSource != SubtitleSource.OFF && rightTracks.isNotEmpty()) {
                try {
                    // This focuses whichever row carries rightFocusRequester; in the track list
                    // that is the row at targetTrackIndex.
                    rightFocusRequester.requestFocus()
                } catch (ex: IllegalStateException) {
                    if (!hasReportedFocusFailure.value) {
                        hasReportedFocusFailure.value = true
                        diagnosticReporter.report(
                            "focus_requester_not_attached",
                            JsonObject(
                                mapOf(
                                    "location" to JsonPrimitive("subtitle_track_selector"),
                                    "stage" to JsonPrimitive("init_right"),
                                ),
                            ),
                            profileKey,
                        )
                    }
                }
            } else {
                try {
                    leftFocusRequester.requestFocus()
                } catch (ex: IllegalStateException) {
                    if (!hasReportedFocusFailure.value) {
                        hasReportedFocusFailure.value = true
                        diagnosticReporter.report(
                            "focus_requester_not_attached",
                            JsonObject(
                                mapOf(
                                    "location" to JsonPrimitive("subtitle_track_selector"),
                                    "stage" to JsonPrimitive("init_left"),
                                ),
                            ),
                            profileKey,
                        )
                    }
                }
            }
        } finally {
            // Cancellation during the frame waits also reaches this line, so the flag cannot stay
            // stuck at true.
            handoffPending.value = false
        }
    }
}
