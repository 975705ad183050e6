/*
 * Requests focus for the settings category list two frames after the call when auto focus is on,
 * and sends one diagnostic report if the requester throws IllegalStateException. The caller owns
 * the flag that stops later failures from being reported again.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.network.DiagnosticReporter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

suspend fun settingsCategoryListFocusEffect(
    shouldAutoFocus: Boolean,
    focusRequester: FocusRequester?,
    diagnosticReporter: DiagnosticReporter,
    profileKey: String,
    hasReportedFocusFailure: MutableState<Boolean>,
) {
    if (!shouldAutoFocus) return
    
    // Wait two frames before requesting focus
    repeat(2) { withFrameNanos { } }
    
    try {
        // A null requester makes this a no-op, so nothing is reported.
        focusRequester?.requestFocus()
    } catch (e: IllegalStateException) {
        // Report a missing focus target only once
        if (!hasReportedFocusFailure.value) {
             hasReportedFocusFailure.value = true
             diagnosticReporter.report(
                 "focus_requester_not_attached",
                 JsonObject(mapOf("location" to JsonPrimitive("settings_category_list"))),
                 profileKey,
             )
        }
    }
}
