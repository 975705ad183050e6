/*
 * Moves focus to the selected audio track once the selector is shown. It waits two frames before
 * asking, then reports a failed request at most once for each state holder it is given.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.network.DiagnosticReporter
import kotlin.coroutines.coroutineContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

suspend fun AudioTrackSelectorFocusEffect(
    visible: Boolean,
    tracks: List<Any?>,
    selectedIndex: Int,
    focusRequesters: List<FocusRequester>,
    diagnosticReporter: DiagnosticReporter,
    profileKey: String,
    hasReportedFocusFailure: MutableState<Boolean>
) {
    val isVisible = visible
    // Nothing happens while the selector is hidden or the track list is empty.
    if (isVisible && tracks.isNotEmpty()) {
        // The index is checked against focusRequesters, not tracks, so -1 or an index past the
        // requester list skips the request without an error.
        if (selectedIndex >= 0 && selectedIndex < focusRequesters.size) {
            // 포커스 요청 전에 두 프레임을 기다린다
            repeat(2) {
                // The frame callback is empty, so the frame time is ignored; only the suspension
                // until the next frame is used.
                AnchoredGroupPath.getMonotonicFrameClock(coroutineContext).withFrameNanos { }
            }
            try {
                (focusRequesters[selectedIndex]).requestFocus()
            } catch (e: IllegalStateException) {
                // The flag is set before report is called, so a later failure with the same state
                // sends nothing, even if this report itself throws.
                val hasReported = hasReportedFocusFailure.value
                if (!hasReported) {
                    hasReportedFocusFailure.value = true
                    diagnosticReporter.report(
                        "focus_requester_not_attached",
                        JsonObject(
                            mapOf(
                                Pair("location", JsonPrimitive("audio_track_selector"))
                            )
                        ),
                        profileKey
                    )
                }
            }
        }
    }
}
