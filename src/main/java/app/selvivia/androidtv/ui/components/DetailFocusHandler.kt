/*
 * Moves focus into the right column when the popup is visible and the host has raised a positive
 * detail trigger. The highlighted source picks the target. Style goes to the first Style control.
 * Any other source except Off goes to the track list, but only when that list has tracks. Off or
 * an empty list leaves focus where it is. A failure to place focus is reported once, guarded by
 * hasReportedFocusFailure.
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
 * Moves focus into the right column (the first Style control or the
 * track list) when the host raises [focusDetailTrigger].
 */
private suspend fun DetailFocusHandler(
    visible: Boolean,
    focusDetailTrigger: Int,
    highlightedSource: MutableState<SubtitleSource>,
    rightTracks: List<Subtitle>,
    styleFirstFocusRequester: FocusRequester,
    rightFocusRequester: FocusRequester,
    hasReportedFocusFailure: MutableState<Boolean>,
    diagnosticReporter: DiagnosticReporter,
    profileKey: String,
) {
    val trigger = focusDetailTrigger
    // Zero or a negative trigger means no request was raised, so nothing runs; any positive value,
    // such as 1 or 2, runs the placement.
    if (visible && trigger > 0) {
        val requester = when {
            highlightedSource.value == SubtitleSource.STYLE -> styleFirstFocusRequester
            highlightedSource.value != SubtitleSource.OFF && rightTracks.isNotEmpty() -> rightFocusRequester
            else -> null
        }
        if (requester != null) {
            // Wait one frame, then report non-fatally if the requester
            // is still detached.
            withFrameNanos { }
            // requestFocus throws IllegalStateException when the requester is not attached to a
            // node. It is caught here so this coroutine does not fail.
            try {
                requester.requestFocus()
            } catch (ex: IllegalStateException) {
                // Only the first failure while the flag is false is reported; later ones pass
                // silently.
                if (!hasReportedFocusFailure.value) {
                    hasReportedFocusFailure.value = true
                    diagnosticReporter.report(
                        "focus_requester_not_attached",
                        JsonObject(
                            mapOf(
                                "location" to JsonPrimitive("subtitle_track_selector"),
                                "stage" to JsonPrimitive("detail_trigger"),
                            ),
                        ),
                        profileKey,
                    )
                }
            }
        }
    }
}
