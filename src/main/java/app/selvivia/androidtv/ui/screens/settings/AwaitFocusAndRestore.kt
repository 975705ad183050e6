/*
 * Restores keyboard focus in the layout settings pane once a restore has been requested, then
 * clears the request. It returns at once unless auto-focus is on and focusRestoreTrigger is
 * positive; otherwise it waits two frames and focuses either the pending setting or the first
 * item.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.network.DiagnosticReporter
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

suspend fun awaitFocusAndRestore(
    shouldAutoFocus: Boolean,
    settingFocusRequester: FocusRequester,
    firstItemFocusRequester: FocusRequester,
    diagnosticReporter: DiagnosticReporter,
    viewModel: SettingsViewModel,
    focusRestoreTrigger: MutableIntState,
    pendingFocusKey: MutableState<String?>,
    hasReportedFocusFailure: MutableState<Boolean>,
) {
    if (!shouldAutoFocus || focusRestoreTrigger.intValue <= 0) return
    // Let two frames pass before requesting focus.
    repeat(2) { withFrameNanos {} }
    try {
        if (pendingFocusKey.value != null) settingFocusRequester.requestFocus() else firstItemFocusRequester.requestFocus()
    } catch (e: IllegalStateException) {
        // Only the first IllegalStateException is reported; hasReportedFocusFailure stops later
        // failures from sending duplicates.
        if (!hasReportedFocusFailure.value) {
            hasReportedFocusFailure.value = true
            diagnosticReporter.report("focus_requester_not_attached", JsonObject(mapOf("location" to JsonPrimitive("layout_settings_pane"))), viewModel.activeProfile.value?.profileKey)
        }
    }
    // Both resets run even after a failed request, so nothing is retried until the trigger is
    // raised again.
    pendingFocusKey.value = null
    focusRestoreTrigger.intValue = 0
}
